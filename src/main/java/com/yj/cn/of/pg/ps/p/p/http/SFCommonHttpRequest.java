/*
 * Sends one encoded protocol request to WCfg.payUrl and passes the decoded reply to an
 * IHttpListener. request() shows a progress dialog that cannot be dismissed, packs the chunk
 * builders with ProtocolRequestBuilder, encodes the bytes with the pay info's midAppKey and
 * creates a download task that uses responseBody and this object. onDownloadTaskStatusChanged
 * dismisses the dialog, decodes the buffered reply with the same key, and either reads the whole
 * reply in multi mode or extracts the chunk of respChunkType. The fields describe one request at a
 * time, so a second request on the same instance replaces the listener, mode and chunk type.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import android.content.Context;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;
import com.yj.cn.of.pg.ps.p.p.channel.WCfg;
import com.yj.cn.of.pg.ps.p.p.i.PYProgressDialog;
import com.yj.cn.of.pg.ps.p.p.protocol.ProtocolData;
import com.yj.cn.of.pg.ps.p.p.protocol.ProtocolParser;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunk;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkParser;
import com.yj.cn.of.pg.ps.p.p.util.ChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.IHttpListener;
import com.yj.cn.of.pg.ps.p.p.util.IPR;
import com.yj.cn.of.pg.ps.p.p.util.LogHelper;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.ProtocolRequestBuilder;
import com.yj.cn.of.pg.ps.p.p.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SFCommonHttpRequest implements IDownloadTaskStatusListener
{
    /**
     * Created once in the constructor and passed with every request made through this instance,
     * then read back when a task finishes.
     */
    private PacketWriter responseBody = null;
    private IHttpListener listener = null;

    private DownloadService downloadService = new DownloadService();
    private PYProgressDialog mProgress;
    private Context mContext;

    private int respChunkType;
    private boolean mMultiReq = false;

    private void showProgressDialog()
    {
        // Any dialog still showing is cancelled first, so repeated requests do not stack dialogs.
        if (mProgress != null)
            mProgress.cancel();
        mProgress = new PYProgressDialog(mContext, ResourceUtils.getString(mContext, "sf_yijie_user_waiting"));
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    public SFCommonHttpRequest()
    {
        responseBody = new PacketWriter();
    }

    @Override
    public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object status_info)
    {
        // Every status other than Started dismisses the dialog. This relies on request() having
        // created mProgress first.
        if (status != DownloadTaskStatus.Started)
            mProgress.dismiss();
        LogHelper.log("wxpay SFCommonHttpRequest status:" + status);
        if (status == DownloadTaskStatus.Started)
        {
        }
        else if (status == DownloadTaskStatus.Canceled || status == DownloadTaskStatus.Error || status == DownloadTaskStatus.Stopped)
        {
            // Canceled, Error and Stopped are all reported to the listener as a failure with the
            // message "networkerror".
            this.listener.response(false, null, "networkerror");
        }
        else if (status == DownloadTaskStatus.Finished)
        {
            try
            {
                LogHelper.log("wxpay: #SYNCHROKEY=***");
                String appKey = PluginPayHost.instance().getPayinfo().midAppKey;
                // The reply is decoded with the same midAppKey that request() used to encode the
                // request.
                byte[] data = IUtils.decode(responseBody.toByteArray(), appKey);

                // In multi mode the whole decoded payload goes to one IPR reader. Otherwise only
                // the chunk registered for respChunkType is read.
                if (this.mMultiReq)
                {
                    IPR reader = new IPR(data);
                    this.listener.response(true, reader, "");
                }
                else
                {
                    ProtocolParser parser = new ProtocolParser(false);
                    ByteChunkParser chunkParser = new ByteChunkParser(this.respChunkType);
                    parser.addChunkParser(this.respChunkType, chunkParser);
                    ProtocolData protocolData = parser.parse(data);
                    if (protocolData != null)
                    {
                        ByteChunk chunk = (ByteChunk) protocolData.get(this.respChunkType);
                        // A missing chunk, or one without a writer, is reported as a failure with
                        // an empty message.
                        if (chunk != null && chunk.writer != null)
                        {
                            byte[] body = chunk.writer.toByteArray();
                            IPR reader = new IPR(body);
                            this.listener.response(true, reader, "");
                        }
                        else
                            this.listener.response(false, null, "");
                    }
                    else
                        this.listener.response(false, null, "");
                }
            }
            catch (Throwable e)
            {
                // Any error while decoding or parsing is reported to the listener as a failure,
                // not thrown.
                e.printStackTrace();
                this.listener.response(false, null, "");
            }
        }
    }

    public void request(Context c, boolean multi, PacketWriter builder, int reqType, int respType, IHttpListener l)
    {
        // Wraps the single PacketWriter as one chunk tagged with reqType, then uses the list form.
        ByteChunkBuilder chunk = new ByteChunkBuilder(reqType, builder);
        ArrayList<ChunkBuilder> chunks = new ArrayList<ChunkBuilder>();
        chunks.add(chunk);
        this.request(c, multi, chunks, reqType, respType, l);
    }

    public void request(Context c, boolean multi, ArrayList<ChunkBuilder> builders, int reqType, int respType, IHttpListener l)
    {
        this.mMultiReq = multi;
        try
        {
            this.mContext = c;
            this.showProgressDialog();
            this.listener = l;
            this.respChunkType = respType;
            ProtocolRequestBuilder requestBuilder = new ProtocolRequestBuilder(false);
            Iterator<ChunkBuilder> localIterator = builders.iterator();
            while (localIterator.hasNext())
            {
                ChunkBuilder chunk = localIterator.next();
                requestBuilder.addChunk(chunk);
            }

            // The packed request is encoded with midAppKey, which the callback later uses to
            // decode the reply.
            byte[] encoded = IUtils.encode(requestBuilder.toByteArray(), PluginPayHost.instance().getPayinfo().midAppKey);

            String url = new String(WCfg.payUrl);
            DownloadTaskDefinition definition = new DownloadTaskDefinition(url, responseBody, this, IUtils.getMainHandler());
            // For HttpDownloadTask, a byte[] under PARAM_DATA is sent as the body with its length
            // set from the array, and it makes the default method POST.
            definition.setParameter(DownloadTaskDefinition.PARAM_DATA, encoded);

            IDownloadTask task = downloadService.createTask(definition, true);
            // A non-null task means the status callback will report the outcome, so nothing more
            // is done here.
            if (task != null)
                return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogHelper.log("SFCommonHttpRequest Exception:" + e.getMessage());
        }
        // Reached when no task was created or an exception was thrown. The dialog is closed and
        // the listener gets a failure with an empty message.
        if (mProgress != null)
            mProgress.dismiss();
        l.response(false, null, "");
    }

}

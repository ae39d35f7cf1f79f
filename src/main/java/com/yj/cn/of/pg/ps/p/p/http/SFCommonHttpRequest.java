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
    private PacketWriter requestBody = null;
    private IHttpListener listener = null;

    private DownloadService downloadService = new DownloadService();
    private PYProgressDialog mProgress;
    private Context mContext;

    private int respChunkType;
    private boolean mMultiReq = false;

    private void showProgressDialog()
    {
        if (mProgress != null)
            mProgress.cancel();
        mProgress = new PYProgressDialog(mContext, ResourceUtils.getString(mContext, "sf_yijie_user_waiting"));
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    public SFCommonHttpRequest()
    {
        requestBody = new PacketWriter();
    }

    @Override
    public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object status_info)
    {
        if (status != DownloadTaskStatus.Started)
            mProgress.dismiss();
        LogHelper.log("wxpay SFCommonHttpRequest status:" + status);
        if (status == DownloadTaskStatus.Started)
        {
        }
        else if (status == DownloadTaskStatus.Canceled || status == DownloadTaskStatus.Error || status == DownloadTaskStatus.Stopped)
        {
            this.listener.response(false, null, "networkerror");
        }
        else if (status == DownloadTaskStatus.Finished)
        {
            try
            {
                LogHelper.log("wxpay: #SYNCHROKEY=***");
                String de_mid_key = PluginPayHost.instance().getPayinfo().midAppKey;
                byte[] txt = IUtils.decode(requestBody.toByteArray(), de_mid_key);

                if (this.mMultiReq)
                {
                    IPR m_pr = new IPR(txt);
                    this.listener.response(true, m_pr, "");
                }
                else
                {
                    ProtocolParser m_protocol = new ProtocolParser(false);
                    ByteChunkParser b = new ByteChunkParser(this.respChunkType);
                    m_protocol.addChunkParser(this.respChunkType, b);
                    ProtocolData m_data = m_protocol.parse(txt);
                    if (m_data != null)
                    {
                        ByteChunk m_chunk = (ByteChunk) m_data.get(this.respChunkType);
                        if (m_chunk != null && m_chunk.writer != null)
                        {
                            byte[] txt2 = m_chunk.writer.toByteArray();
                            IPR m_pr = new IPR(txt2);
                            this.listener.response(true, m_pr, "");
                        }
                        else
                            this.listener.response(false, null, "");
                    }
                    else
                        this.listener.response(false, null, "");
                }
            }
            catch (Throwable e2)
            {
                e2.printStackTrace();
                this.listener.response(false, null, "");
            }
        }
    }

    public void request(Context c, boolean multi, PacketWriter builder, int reqType, int respType, IHttpListener l)
    {
        ByteChunkBuilder chunk_reg = new ByteChunkBuilder(reqType, builder);
        ArrayList<ChunkBuilder> m_chunks = new ArrayList<ChunkBuilder>();
        m_chunks.add(chunk_reg);
        this.request(c, multi, m_chunks, reqType, respType, l);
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
            ProtocolRequestBuilder b = new ProtocolRequestBuilder(false);
            Iterator<ChunkBuilder> localIterator = builders.iterator();
            while (localIterator.hasNext())
            {
                ChunkBuilder chunk = localIterator.next();
                b.addChunk(chunk);
            }

            byte[] m_bs = IUtils.encode(b.toByteArray(), PluginPayHost.instance().getPayinfo().midAppKey);

            String oUrl = new String(WCfg.payUrl);
            DownloadTaskDefinition m_req = new DownloadTaskDefinition(oUrl, requestBody, this, IUtils.getMainHandler());
            m_req.setParameter(DownloadTaskDefinition.PARAM_DATA, m_bs);

            IDownloadTask m_tsk = downloadService.createTask(m_req, true);
            if (m_tsk != null)
                return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogHelper.log("SFCommonHttpRequest Exception:" + e.getMessage());
        }
        if (mProgress != null)
            mProgress.dismiss();
        l.response(false, null, "");
    }

}

/*
 * Holds an amount of money in fen as a BigDecimal; every operation returns a new instance, so a
 * value is never changed in place.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class SFMoney
{
	private BigDecimal rmbFen;
	
	private SFMoney(BigDecimal rmbFen)
	{
		this.rmbFen = rmbFen;
	}
	
	public static SFMoney createFromRMBFen(BigDecimal rmbFen)
	{
		return new SFMoney(rmbFen);
	}
	
	/**
	 * One yuan is 100 fen, so 1.5 yuan is stored as 150.0.
	 */
	public static SFMoney createFromRMBYuan(BigDecimal rmbYuan)
	{
		return new SFMoney(rmbYuan.multiply(new BigDecimal(100)));
	}
	
	public SFMoney divide(BigDecimal by)
	{
		// A quotient that does not terminate, for example when dividing by 3, is rounded to 16
		// significant digits.
		return new SFMoney(rmbFen.divide(by, MathContext.DECIMAL64));
	}
	
	public BigDecimal divide(SFMoney by)
	{
		// The ratio is rounded to two significant digits with ties toward zero, so 200 fen divided
		// by 300 fen gives 0.67.
		MathContext mathContext = new MathContext(2, RoundingMode.HALF_DOWN); 
		return rmbFen.divide(by.rmbFen, mathContext);
	}
	
	public SFMoney multiply(BigDecimal by)
	{
		return new SFMoney(rmbFen.multiply(by));
	}
	
	public SFMoney substract(BigDecimal money)
	{
		return new SFMoney(rmbFen.subtract(money));
	}
	
	public BigDecimal valueOfRMBFen()
	{
		return rmbFen;
	}
	
	public BigDecimal valueOfRMBYuan()
	{
		return rmbFen.divide(new BigDecimal(100));
	}
}

/*
 * Declares how trade code obtains device handles: one generic lookup by string key, plus typed
 * getters that each return one device interface. The generic lookup returns an untyped object and
 * may throw IOException, while the typed getters declare no checked exceptions. The interface sets
 * no rule on whether a getter returns a shared handle or a new one.
 */
package cn.com.drabevia.ab.trade.core;

import cn.com.drabevia.ab.trade.core.device.IAtmCdm;
import cn.com.drabevia.ab.trade.core.device.IAtmJptr;
import cn.com.drabevia.ab.trade.core.device.IAtmMoto;
import cn.com.drabevia.ab.trade.core.device.IAtmPin;
import cn.com.drabevia.ab.trade.core.device.IAtmPsbkPtr;
import cn.com.drabevia.ab.trade.core.device.IAtmRptr;
import cn.com.drabevia.ab.trade.core.device.IAtmSiu;
import cn.com.drabevia.ab.trade.core.device.IAtmTtu;
import cn.com.drabevia.ab.trade.core.device.IAtmXfs;
import cn.com.drabevia.ab.trade.core.device.IEstimate;
import cn.com.drabevia.ab.trade.core.device.IFileDevice;
import cn.com.drabevia.ab.trade.core.device.IFp;
import cn.com.drabevia.ab.trade.core.device.IIcCard;
import cn.com.drabevia.ab.trade.core.device.IIdr;
import cn.com.drabevia.ab.trade.core.device.IMsf;
import cn.com.drabevia.ab.trade.core.device.IOutClear;
import cn.com.drabevia.ab.trade.core.device.IPin;
import cn.com.drabevia.ab.trade.core.device.IPrinter;
import cn.com.drabevia.ab.trade.core.device.IScn;

import java.io.IOException;

/**
 * 设备管理接口
 * 
 */
public interface IDeviceManager {
	/**
	 * Looks a device up by key; the result is untyped, so callers cast it to the interface they
	 * expect. Unlike the typed getters below, it can fail with IOException.
	 */
	public Object getDevice(String key) throws IOException;

	/**
	 * Both this getter and getLprinter return IPrinter, so callers pick between the local and the
	 * remote-proxy printer by which getter they call, not by the type they receive.
	 */
	public IPrinter getPrinter();

	/* 远程代理打印机设备 */
	public IPrinter getLprinter();

	public IMsf getMsf();

	public IPin getPin();

	public IIcCard getIcCard();

	/* 扫描枪 */
	public IScn getScn();

	public IFp getFp();

	/* 身份证阅读器 */
	public IIdr getIdr();

	/* 交易私有存储文件 */
	public IFileDevice getTradeFileDevice();

	/* ATM XFS 标准设备 */
	public IAtmXfs getAtmXfs();

	/* ATM pinpad */
	public IAtmPin getAtmPin();

	public IAtmJptr getAtmJptr();

	public IAtmMoto getAtmMoto();

	public IAtmRptr getAtmRptr();

	public IAtmSiu getAtmSiu();

	public IAtmCdm getAtmCdm();

	public IAtmPsbkPtr getAtmPsbk();

	public IAtmTtu getAtmTtu();

	public IEstimate getAssess();

	public IOutClear getOutClear();
}

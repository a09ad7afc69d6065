/*
 * Turns a device type name into a device object for one trade container. Built-in names are
 * matched first, and each returns a new Trade instance wired to the container and issue listener.
 * Any other name is looked up among extensions of the tradeDevice extension point. Their
 * configuration elements are read once into a static map that all instances share. For such a
 * name, the extension's class is instantiated on every request and must implement ITradeDevice. It
 * is then initialised with the type name and container before it is returned.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.IDeviceManager;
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
import cn.com.drabevia.ab.trade.local.device.ITradeDevice;
import cn.com.drabevia.ab.trade.local.device.TradeAtmCmd;
import cn.com.drabevia.ab.trade.local.device.TradeAtmJptr;
import cn.com.drabevia.ab.trade.local.device.TradeAtmMoto;
import cn.com.drabevia.ab.trade.local.device.TradeAtmPin;
import cn.com.drabevia.ab.trade.local.device.TradeAtmPsbkPtr;
import cn.com.drabevia.ab.trade.local.device.TradeAtmRptr;
import cn.com.drabevia.ab.trade.local.device.TradeAtmSiu;
import cn.com.drabevia.ab.trade.local.device.TradeAtmTtu;
import cn.com.drabevia.ab.trade.local.device.TradeAtmXfs;
import cn.com.drabevia.ab.trade.local.device.TradeEstimate;
import cn.com.drabevia.ab.trade.local.device.TradeFileDevice;
import cn.com.drabevia.ab.trade.local.device.TradeFp;
import cn.com.drabevia.ab.trade.local.device.TradeIcCard;
import cn.com.drabevia.ab.trade.local.device.TradeIdr;
import cn.com.drabevia.ab.trade.local.device.TradeMsf;
import cn.com.drabevia.ab.trade.local.device.TradeOutClear;
import cn.com.drabevia.ab.trade.local.device.TradePin;
import cn.com.drabevia.ab.trade.local.device.TradePrinter;
import cn.com.drabevia.ab.trade.local.device.TradeScn;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * 设备管理器
 * 
 * 
 */
public class DeviceManager implements IDeviceManager {
	private static final String EXTPOINT_TRADEDEVICE = "cn.com.drabevia.ab.trade.local.tradeDevice";
	/**
	 * Maps each deviceType attribute to its configuration element; null until the first
	 * DeviceManager is built, and never rebuilt after that, so extensions added later are not
	 * seen.
	 */
	private static Map extensionDevices;

	private static synchronized void loadExtensionDevices() {
		// Rechecked under the class lock because the constructor tests the field without it; two
		// threads passing that test still build the map only once.
		if (extensionDevices == null) {
			extensionDevices = new HashMap();
			IExtensionPoint point = Platform.getExtensionRegistry()
					.getExtensionPoint(EXTPOINT_TRADEDEVICE);
			IExtension[] exts = point.getExtensions();
			for (int i = 0; i < exts.length; i++) {
				IExtension ext = exts[i];
				IConfigurationElement[] elements = ext
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					String deviceType = element.getAttribute("deviceType");
					// When two elements share a deviceType, the one read later replaces the
					// earlier.
					extensionDevices.put(deviceType, element);
				}
			}
		}
	}
	
	private TradeContainer container;
	private ITradeIssueListener issueListener;

	public DeviceManager(TradeContainer container,
			ITradeIssueListener issueListener) {
		if(extensionDevices == null)
		loadExtensionDevices();
		this.container = container;
		this.issueListener = issueListener;
	}

	public Object getAdapter(Class adapter) {
		// A null class gives null; otherwise the platform adapter manager resolves an adapter by
		// class name.
		if (adapter == null)
			return null;
		return Platform.getAdapterManager().loadAdapter(this, adapter.getName());
	}

	public Object getDevice(String deviceType) throws IOException {
		// Built-in names are compared case-sensitively and before the extension map, so an
		// extension declaring one of them, for example "fp", is never used; note that "IC" is
		// upper case.
		if ("fp".equals(deviceType))
			return getFp();
		if ("idr".equals(deviceType))
			return getIdr();
		if ("msf".equals(deviceType))
			return getMsf();
		if ("pin".equals(deviceType))
			return getPin();
		if ("scn".equals(deviceType))
			return getScn();
		if ("IC".equals(deviceType))
			return getIcCard();
		if ("atm_xfs".equals(deviceType))
			return getAtmXfs();
		if ("atm_pin".equals(deviceType))
			return getAtmPin();

		if ("atm_siu".equals(deviceType))
			return getAtmSiu();
		if ("atm_cdm".equals(deviceType))
			return getAtmCdm();
		if ("atm_ttu".equals(deviceType))
			return getAtmTtu();
		if ("atm_jptr".equals(deviceType))
			return getAtmJptr();
		if ("atm_moto".equals(deviceType))
			return getAtmMoto();
		if ("atm_rptr".equals(deviceType))
			return getAtmRptr();
		if ("oc".equals(deviceType))
			return getOutClear();
		if("est".equals(deviceType))
			return getAssess();
        if("atm_psbk".equals(deviceType)){
            return getAtmPsbk();
        }
		if("file".equals(deviceType)){
		    return getTradeFileDevice();
		}

		// Example: a type such as "xyz" with no extension registered for it ends in an IOException
		// carrying code 0018.
		IConfigurationElement element = (IConfigurationElement) extensionDevices
				.get(deviceType);
		if (element == null)
			throw new IOException("0018 无法识别的设备名:" + deviceType);

		Object obj = null;
		try {
			obj = element.createExecutableExtension("class");
		} catch (CoreException e) {
			// The CoreException is kept as the cause so the underlying creation error stays
			// visible to the caller.
			IOException error = new IOException("0018 无法创建设备:" + deviceType);
			error.initCause(e);
			throw error;
		}
		// An object that is not an ITradeDevice is rejected with the same message, because init
		// below needs that type.
		if (obj == null || !(obj instanceof ITradeDevice))
			throw new IOException("0018 无法创建设备:" + deviceType);
		ITradeDevice device = (ITradeDevice) obj;
		// init receives the type name and container before the device is handed out.
		device.init(deviceType, container);
		return device;
	}

	/**
	 * Every getter builds a new device, so repeated calls never share an instance.
	 */
	public IFp getFp() {
		return new TradeFp(container, issueListener);
	}

	public IIcCard getIcCard() {
		return new TradeIcCard(container, issueListener);
	}

	public IIdr getIdr() {
		return new TradeIdr(container, issueListener);
	}

	public IPrinter getLprinter() {
		// getDevice maps no type name to either printer; "lprt" here and "prt" in getPrinter are
		// the names passed to TradePrinter.
		return new TradePrinter("lprt", container, getTradeIssueListener());
	}

	public IMsf getMsf() {
		return new TradeMsf(container, getTradeIssueListener());
	}

	public IPin getPin() {
		return new TradePin(container, issueListener);
	}

	public IPrinter getPrinter() {
		return new TradePrinter("prt", container, getTradeIssueListener());
	}

	public IScn getScn() {
		return new TradeScn(container, issueListener);
	}

	public ITradeIssueListener getTradeIssueListener() {
		// Returns the listener given to the constructor, so getters that call this and getters
		// that read the field pass the same object.
		return issueListener;
	}

	public IAtmXfs getAtmXfs() {
		return new TradeAtmXfs(container, issueListener);
	}

	public IAtmPin getAtmPin() {
		return new TradeAtmPin(container, issueListener);
	}

	public IAtmJptr getAtmJptr() {
		return new TradeAtmJptr(container, issueListener);
	}

	public IAtmMoto getAtmMoto() {
		return new TradeAtmMoto(container, issueListener);
	}

	public IAtmRptr getAtmRptr() {
		return new TradeAtmRptr(container, issueListener);
	}

	public IAtmSiu getAtmSiu() {
		return new TradeAtmSiu(container, issueListener);
	}

	public IAtmCdm getAtmCdm() {
		// Serves type "atm_cdm" in getDevice.
		return new TradeAtmCmd(container, issueListener);
	}

	public IAtmPsbkPtr getAtmPsbk() {
		return new TradeAtmPsbkPtr(container, issueListener);
	}

	public IAtmTtu getAtmTtu() {
		return new TradeAtmTtu(container, issueListener);
	}
	
	public IFileDevice getTradeFileDevice() {
		return new TradeFileDevice(container, getTradeIssueListener());
	}

    /**
     * Serves type "est" in getDevice.
     */
    public IEstimate getAssess() {
        return new TradeEstimate(container, issueListener);
    }

	public IOutClear getOutClear() {
		return new TradeOutClear(container, issueListener);
	}
}

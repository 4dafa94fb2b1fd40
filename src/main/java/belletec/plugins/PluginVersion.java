/*
 * Holds a fixed version string for each plugin as public constants that other code reads by name.
 * Nothing in the class computes or changes them.
 */
package belletec.plugins;

/**
 * Has no instance state and only compile-time constants, so callers read the fields directly
 * without creating an instance. The class itself never parses or compares the dotted version
 * strings.
 */
public class PluginVersion {
	/** 文件操作 */
	public static final String v_File = "1.3.3";
	/** 文件打开 */
	public static final String v_FileOpener = "1.0.2";
	/** 文件打开2 */
	public static final String v_FileOpener2 = "1.0.0";
	/** 文件传输 */
	public static final String v_FileTransfer = "0.5.0";
	/** APP启动闪屏 */
	public static final String v_SplashScreen = "1.0.0";
	/** 设备信息 */
	public static final String v_Device = "0.3.0";
	/** 相机 */
	public static final String v_Camera = "0.3.6";
	/** 网络信息 */
	public static final String v_NetworkInformation = "0.2.15";
	/** APP版本信息 */
	public static final String v_App ="1.0";
	/** 通用手势 **/
	public static final String v_Gesture ="1.0";
	/** 连接信息 */
	public static final String v_MConnection ="1.0";
	/** 文件传输 */
	public static final String v_MFileTransfer ="1.0";
	/** 推送 */
	public static final String v_MBDPush = "1.0";
	/** 地图 */
	public static final String v_MGdmap = "1.0";
	/** 拍照 */
	public static final String v_MCamera = "1.0";
	/** SQLCipher 数据库 */
	public static final String v_MSqlcipher ="1.0";
	/** 扫描 */
	public static final String v_MOcr ="1.0";
	/** bjca */
	public static final String v_MBjca ="1.0";
	/** 文件打开 */
	public static final String v_MOffice ="1.0";
	/** 图片操作 */
	public static final String v_MPicture ="1.0";
	/** 百度定位 */
	public static final String v_MBDLocation ="1.0";
	/** 支付宝 */
	public static final String v_MAlipay ="1.0";
	/** 讯飞语音 */
	public static final String v_MXFVoice ="1.0";
	
}

/*
 * Sets up and wraps the shared SecurityEngine for an Android app. initSecurityEngine loads the
 * error-message table from the app assets, derives a root directory, starts the engine and, when
 * TLS is requested, starts its proxy and records the proxy handle and ports. The instance methods
 * then delegate to the static mSecurityEngine and rethrow any SecurityEngineException as a
 * SecEngineException carrying the same status, so initSecurityEngine must succeed before they are
 * called; freeSecurityEngine releases the engine so that it can be initialized again.
 */
package com.velrolor;

import android.content.Context;

import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.io.IOException;
import java.io.InputStream;

public class GlobalSecurityEngine {

	private static volatile GlobalSecurityEngine globalSecurityEngine;//单例

    private static SecurityEngine mSecurityEngine;

	public static String TAG = "SecurityEngine_Method";

	/**
	 * Filled only by a TLS-enabled initialization; otherwise both keep the static default 0.
	 */
	public static int m_HttpProxyPort;
	public static int m_SocksProxyPort;
	public final int ERROR_REMOTE_EXCEPTION = -101;
	public final int RET_SUCCESS = 1;

	public static GlobalSecurityEngine getInstance(){
		if (globalSecurityEngine == null){
			synchronized (EncryptSMS.class){
				if (globalSecurityEngine == null){
					globalSecurityEngine = new GlobalSecurityEngine();
				}
			}
		}
		return globalSecurityEngine;
	}
	

	public void initSecurityEngine(Context ctx) throws SecEngineException {
		initSecurityEngine(ctx, true);
	}

	/*
	 * 【功能描述】提供应用获取SecurityEngine初始化接口
	 * 【参数说明】
	 *     withntls    启用TLS的话需要设置此值为true，否则置为false。
	 */
	public void initSecurityEngine(Context ctx, boolean withntls) throws SecEngineException {

		// Double-checked on the static engine reference, so the setup below runs once per process
		// until freeSecurityEngine or a failed init sets it back to null.
		if(mSecurityEngine == null){
			synchronized (GlobalSecurityEngine.class){
				if(mSecurityEngine == null){
					try {
						// A missing or unreadable ErrorMsg.xml is only logged, so the engine still
						// starts without the message table.
						InputStream inputStream = ctx.getAssets().open("ErrorMsg.xml");
						SecurityEngineExceptionData.getInstance().init(inputStream);
					} catch (IOException e) {
						LogFinalUtils.logForException(e);
					}

					String rootPath = LibraryCommonManager.appContext.getFilesDir().getAbsolutePath();
					if (rootPath != null) {
						// Cuts off the last path segment, so the files directory "/data/app/files"
						// yields the root "/data/app".
						rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
					}

					try {
						// A false argument leaves the flag as it was instead of clearing it.
						if (withntls) {
							SecurityEngine.WITHNTLS = true;
						}
						// The instance is obtained before the static Init is given the root path;
						// the proxy calls below rely on both having completed.
						mSecurityEngine = SecurityEngine.getInstance();

						SecurityEngine.Init(rootPath);

						if (withntls) {
							mSecurityEngine.ProxyInit();
							// 16：代理句柄，17：HTTP代理端口，18：SOCKS代理端口
							mSecurityEngine.m_proxyHandle = mSecurityEngine.GetEngineIntegerAttribute(16);
							m_HttpProxyPort = mSecurityEngine.GetEngineIntegerAttribute(17);
							m_SocksProxyPort = mSecurityEngine.GetEngineIntegerAttribute(18);
						}
					} catch (SecurityEngineException e) {

						// Clearing the reference lets a later initSecurityEngine call retry from
						// scratch instead of treating the half-started engine as ready.
						mSecurityEngine = null;
						int ret = e.getStatus();
						throw new SecEngineException(ret);
					}
				}
			}
		}
	}
	
	/*
	 * 【功能描述】证书卡 IP配置接口
	 * 【参数说明】
	 * 	ipAddress	[输入]IP地址 
	 */
	public int setIBCServer(String ipAddress) throws SecEngineException{

		Applog.systemOut("-----setIBCServer--- " + ipAddress);
		try {
			// Calling this before a successful initSecurityEngine dereferences a null engine and
			// throws NullPointerException, as do the other instance delegates below.
			mSecurityEngine.SetIBCServer(ipAddress);
			// Success always returns RET_SUCCESS (1); every failure arrives as an exception
			// holding the engine status.
			return RET_SUCCESS;
		} catch (SecurityEngineException e) {
			int ret = e.getStatus();
			throw new SecEngineException(ret);
		}
	}

	
	/*
	 * 【功能描述】提供应用安全引擎销毁接口
	 * 
	 */
	public void freeSecurityEngine() throws SecEngineException {
		// Without an initialized engine this is a no-op; the reference is cleared only after
		// exitInstance succeeds, so a failure leaves it set.
		if(mSecurityEngine != null){
			try {
				mSecurityEngine.exitInstance();
				mSecurityEngine = null;
			} catch (SecurityEngineException e) {
				int ret = e.getStatus();
				throw new SecEngineException(ret);
			}
		}
	}

	public void SetEngineStringAttribute(int Attribute,String Value) throws SecEngineException{
		try {
			mSecurityEngine.SetEngineStringAttribute(Attribute, Value);
		} catch (SecurityEngineException e) {
			int ret = e.getStatus();
			throw new SecEngineException(ret);
		}
	}


    /**
     * end SecurityEngine
     */
	public void exitInstance() throws SecurityEngineException{
		// Unlike freeSecurityEngine, this keeps the reference and passes SecurityEngineException
		// through unconverted.
		mSecurityEngine.exitInstance();
	}
	
    /**
     * GetEngineIntegerAttribute
     */
	public int getEngineIntegerAttribute(int Attribute) throws SecEngineException{
		try {
			return mSecurityEngine.GetEngineIntegerAttribute(Attribute);
		} catch (SecurityEngineException e) {
			int ret = e.getStatus();
			throw new SecEngineException(ret);
		}
	}

    /**
     * GetEngineStringAttribute
     */
    public String getEngineStringAttribute(int Attribute) throws SecEngineException {
        try {
            return mSecurityEngine.GetEngineStringAttribute(Attribute);
        } catch (SecurityEngineException e) {
            int ret = e.getStatus();
            throw new SecEngineException(ret);
        }
    }
	
    /**
     * SetGlobalIntegerAttribute
     */
	public static void setGlobalIntegerAttribute(int Attribute,int Value) throws SecurityEngineException {
		// Static and addressed to the SecurityEngine class itself, so it needs no initialized
		// instance.
		SecurityEngine.SetGlobalIntegerAttribute(Attribute, Value);
	}
	
	public static void setGlobalStringAttribute(int Attribute,String Value) throws SecurityEngineException {
		SecurityEngine.SetGlobalStringAttribute(Attribute, Value);
	}

    /**
     * SetEngineIntegerAttribute
     */
	public void setEngineIntegerAttribute(int Attribute,int Value) throws SecEngineException {
        try {
            mSecurityEngine.SetEngineIntegerAttribute(Attribute, Value);
        } catch (SecurityEngineException e) {
            int ret = e.getStatus();
            throw new SecEngineException(ret);
        }
	}

    /**
     * SetEngineStringAttribute
     */
    public void setEngineStringAttribute(int Attribute,String Value) throws SecEngineException {
		try {
			mSecurityEngine.SetEngineStringAttribute(Attribute, Value);
		} catch (SecurityEngineException e) {
			int ret = e.getStatus();
			throw new SecEngineException(ret);
		}
	}

    /**
     *  【功能描述】 该函数用于设定调试、诊断模式。
     *  【参数说明】 LogType  [输入]0：Close(默认) 1：Retail  2：Verbose
     *            main     [输入] 0：SecurityEngine  1：TlsProxy
     *            foldername   [输入] 日志保存目录
     */
	public static void setDebugMode(int LogType, int main, String foldername) throws SecEngineException {
		// Static like the global setters, so debug logging can be configured without an
		// initialized engine.
		try {
            SecurityEngine.SetDebugMode(LogType, main, foldername);
        } catch (SecurityEngineException e) {
            int ret = e.getStatus();
            throw new SecEngineException(ret);
        }
	}
}

/*
 * Runs the user module's account flows: phone and SMS login, job-number login, registration,
 * password reset, device unbinding and profile updates. It does this by chaining calls to the
 * network service and the security engine. The pre-steps validate input and store the identity in
 * static fields on LibraryNetworkManager and ModuleUserManager. They then run one chain:
 * getDomains or a given domain, then downloadAddress, getServiceInfo, engine initialisation in
 * getServiceInfoSuccess, checkUserFromServer and, for logins, checkUserFromSecurityEngine, ending
 * in one IGetPhoneInfoCallback outcome. The second steps (login, register, loginZSY) read those
 * statics, activate or download keys in the engine, store a derived value and the phone, then run
 * getSipPassword and loginXmpp to end in ILoginCallback. Blocking engine calls run on the
 * CachedThreadPoolUtils pool and post results through mainHandler, while network callbacks call
 * the caller's callback directly.
 */
package com.galvenia.moduleuser.service;

import android.text.TextUtils;

import com.velrolor.SecurityEngineException;
import com.velrolor.TwoFactorManager;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.DomainInfo;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.R;

import java.io.File;
import java.util.List;

public class UserServiceImpl implements IUserService {

	private static final String TAG = "UserServiceImpl";
	/**
	 * Decides how checkUserFromServer ends. The register pre-steps set it true, so a passed server
	 * check goes straight to onGetSuccess. The login pre-steps set it false, which adds the engine
	 * member-status check. The forgot-password pre-steps and loginQH never touch it, so they
	 * inherit whatever the previous flow left.
	 */
	private boolean isRegister = false;//注册时设为true
	/**
	 * Fallback "host:port" string set through setDynamicIP. downloadAddress reads it only for a
	 * non-parametric channel whose ChannelUtil.defaultMjtUrl is empty.
	 */
	private String url;

	@Override
	public void setDynamicIP(String url) {
		this.url = url;
	}

	@Override
	public void getAllDomains(final IGetAllDomainsCallback callback) {
		// Fetches every domain so the caller can choose one. Network errors and response errors
		// both collapse into onGetError. Success passes the list through unfiltered, even when it
		// is empty.
		LibraryNetworkManager.networkService.getAllDomains(new DefaultBaseNetworkCallback<List<UserDomainBean>>() {
			@Override
			public void onNetworkError(Exception e) {
				// Runs the base callback's own network-error handling before the caller is told
				// about the failure.
				super.onNetworkError(e);
				callback.onGetError();
			}

			@Override
			public void onResponseError(int state) {
				callback.onGetError();
			}

			@Override
			public void onResonseSuccess(List<UserDomainBean> response) {
				callback.onSelectDomains(response);
			}
		});
	}


	@Override
	public void getSmsCodeForLoginPre(String areaCode, final String phone, final String password, final IGetPhoneInfoCallback callback) {
		// The statics are written only after validation passes. getSmsCodeForLogin and login read
		// ModuleUserManager.phone and password instead of taking them as arguments, so this
		// pre-step has to succeed before either of them is called.
		if (checkPhoneAndPassword(phone, password)) {
			LibraryNetworkManager.phone = phone;
			ModuleUserManager.areaCode = areaCode;
			ModuleUserManager.phone = phone;
			ModuleUserManager.password = password;
			isRegister = false;
			getDomains(callback);
		} else {
			// The validator has already shown its toast. The failure is posted to the main handler
			// so the callback runs there, the same as the worker-thread failures elsewhere.
			LibraryCommonManager.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onGetError();
				}
			});
		}
	}

	/**
	 * 工号登录接口
	 * @param jobNumber
	 * @param password
	 * @param callback
	 */
	@Override
	public void loginPreZSY(final String jobNumber, final String password, final IGetPhoneInfoCallback callback) {
		if (checkJobNumberAndPassword(jobNumber, password)) {
			// Upper-casing first lets lower-case prefixes match. For example, "t123" becomes
			// "T123", and the replace turns it into "001123"; "y45" becomes "00045". Any other
			// valid number is stored upper-cased as it is.
			String tJobNumber = jobNumber.toUpperCase();
			if (tJobNumber.startsWith("T")){
				String phone = tJobNumber.replace("T", "001");
				LibraryNetworkManager.phone = phone;
				ModuleUserManager.phone = phone;
			}else if (tJobNumber.startsWith("Y")) {
				String phone = tJobNumber.replace("Y", "000");
				LibraryNetworkManager.phone = phone;
				ModuleUserManager.phone = phone;
			}else {
				LibraryNetworkManager.phone = tJobNumber;
				ModuleUserManager.phone = tJobNumber;
			}
			// Only the password and phone are stored on this path. ModuleUserManager.areaCode is
			// not set, so it keeps any value from an earlier flow.
			ModuleUserManager.password = password;
			isRegister = false;
			getDomains(callback);
		} else {
			LibraryCommonManager.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onGetError();
				}
			});
		}
	}


	@Override
	public void getSmsCodeForLoginPreDomains(final String domainName, final String areaCode, final String phone, final String password, final IGetPhoneInfoCallback callback) {
		// Variant that takes a domain directly. It skips validation and domain lookup and resolves
		// the address of the given domain at once.
		LibraryNetworkManager.phone = phone;
		ModuleUserManager.areaCode = areaCode;
		ModuleUserManager.phone = phone;
		ModuleUserManager.password = password;
		isRegister = false;
		downloadAddress(domainName, callback);
	}

	@Override
	public void loginWithoutSms(final String userIp, final String userPort, final String domianName, final String areaCode,final String phone, final String password, final IGetPhoneInfoCallback callback) {
		LibraryNetworkManager.phone = phone;
		ModuleUserManager.areaCode = areaCode;
		ModuleUserManager.phone = phone;
		ModuleUserManager.password = password;
		isRegister = false;

		// Normalises the port to begin with ":", the same shape downloadAddress cuts out of
		// "host:port" strings. For example, "8080" becomes ":8080", while ":8080" stays unchanged.
		String tempPort = userPort;
		if(!tempPort.startsWith(":")){
			tempPort = ":"+userPort;
		}

		// userIp is stored as both the IP and the URL, and the current time is stamped as the IP
		// check date.
		NetworkUserSpUtil.getInstanse().setUserIP(userIp);
		NetworkUserSpUtil.getInstanse().setUserUrl(userIp);
		NetworkUserSpUtil.getInstanse().setUserDomian(domianName);
		NetworkUserSpUtil.getInstanse().setUserPort(tempPort);
		NetworkUserSpUtil.getInstanse().setIpCheckDate(System.currentTimeMillis());

		// Server config is refreshed only after all address values are stored. The chain then
		// resumes at getServiceInfo and bypasses both domain lookup and downloadAddress.
		LibraryNetworkManager.updateServerConfig();

		getServiceInfo(callback);
	}

	@Override
	public void getSmsCodeForLogin(final IGetSmsCodeCallback callback) {
		// The engine calls block, so they run on a pool thread and only the outcome is posted to
		// the main handler. The area code is passed to the engine only when a pre-step stored one;
		// a null value leaves the engine's current setting alone.
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (ModuleUserManager.areaCode != null) {
						EngineUtils.getInstance().setAreaCode(ModuleUserManager.areaCode);
					}
					EngineUtils.getInstance().getVerifyCode(ModuleUserManager.phone, ModuleUserManager.password);
					//成功后需要跳转到短信验证码输入界面
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetSuccess();
						}
					});

				} catch (final SecurityEngineException e) {
					// The engine's message is logged and shown as a long toast before onGetError
					// is posted.
					LogFinalUtils.logForException(e);
					ToastUtils.showLongToastSafe(e.getMessage());
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetError();
						}
					});
				}
			}
		});
	}

	@Override
	public void login(final String smsCode, final ILoginCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The code is checked on the worker thread. checkSmsCode shows its own toast when
				// the code is rejected.
				if (checkSmsCode(smsCode)) {
					try {
						//激活用户 码
						ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
						// The bind status comes from the service info stored in NetworkUserSpUtil.
						// When nothing is stored it counts as 0, which takes the first-binding
						// branch below.
						int bindStatus = serviceInfo != null ? serviceInfo.getBind_status(): 0;
						if ( bindStatus == 1){
							//新设备绑定
							int[] pStatus = new int[1];
							int[] pForce = new int[1];
							int[] pExpire = new int[1];
							// The engine writes its outputs into the one-element arrays, but only
							// pStatus[0] is read here. A status of 3 activates the identity and
							// downloads. A status of 0 downloads the private key only. Any other
							// value skips both and goes straight to the setup that follows.
							EngineUtils.getInstance().getMemberStatusEx(ModuleUserManager.phone, "", pStatus, pForce, pExpire);
							if (pStatus[0] == 3){
								EngineUtils.getInstance().activeIdentityAndDownloadEx1(ModuleUserManager.phone, ModuleUserManager.password, smsCode, 1);
							}else if (pStatus[0] == 0){
								EngineUtils.getInstance().downloadPrivateKey(ModuleUserManager.phone, ModuleUserManager.password, smsCode);
							}
						}else {
							//第一次绑定
							EngineUtils.getInstance().activeMobileIdAndDownloadKey(ModuleUserManager.phone, ModuleUserManager.password, smsCode);
						}


						//引擎数据初始化逻辑
						String randomNumber = CryptUtils.changePass(LibraryCommonManager.appContext, ModuleUserManager.password, "");
						// changePass derives a value from the stored password, which is saved as
						// the random number together with the phone. updateUserConfig then reads
						// both back from storage, along with the user domain, so these setters
						// must run first.
						NetworkUserSpUtil.getInstanse().setRandomNumber(randomNumber);
						NetworkUserSpUtil.getInstanse().setPhone(ModuleUserManager.phone);

						LibrarySecurityEngineManager.updateUserConfig(NetworkUserSpUtil.getInstanse().getPhone(),
								NetworkUserSpUtil.getInstanse().getRandomNumber(),
								NetworkUserSpUtil.getInstanse().getUserDomain());
						//流程走完以后 去请求sip密码
						getSipPassword(false,callback);
					} catch (final SecEngineException e) {
						// Engine status 20112 shows the device_bind_preDevice string; any other
						// status shows the engine's own message. The SecurityEngineException
						// branch below only logs and shows no toast.
						if (e.getStatus() == 20112){
							ToastUtils.showShortToast(R.string.device_bind_preDevice);
						}else {
							ToastUtils.showShortToast(e.getMessage());
						}
						LogFinalUtils.logForException(e);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					} catch (final SecurityEngineException e) {
						LogFinalUtils.logForException(e);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					}
				} else {
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoginFail();
						}
					});
				}
			}
		});

	}

	//免验证码登录 账号, 密码 相当于 证书序列号和密码
	@Override
	public void loginZSY(final String userid, final String menberPasswd, final ILoginCallback callback) {
		// No SMS code is checked on this path. userid and menberPasswd go only to downloadMailKey.
		// The derived random number and the phone still come from the ModuleUserManager statics,
		// which a pre-step such as loginPreZSY must have set.
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
					try {

						//激活用户 码
						ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
						int bindStatus = serviceInfo != null ? serviceInfo.getBind_status(): 0;
						if ( bindStatus == 1) {
							//新设备绑定
							int[] pStatus = new int[1];
							int[] pForce = new int[1];
							int[] pExpire = new int[1];
							EngineUtils.getInstance().getMemberStatusEx(ModuleUserManager.phone, "", pStatus, pForce, pExpire);
						}
						EngineUtils.getInstance().downloadMailKey(userid, menberPasswd);
						//引擎数据初始化逻辑
						String randomNumber = CryptUtils.changePass(LibraryCommonManager.appContext, ModuleUserManager.password, "");
						NetworkUserSpUtil.getInstanse().setRandomNumber(randomNumber);
						NetworkUserSpUtil.getInstanse().setPhone(ModuleUserManager.phone);

						LibrarySecurityEngineManager.updateUserConfig(NetworkUserSpUtil.getInstanse().getPhone(),
								NetworkUserSpUtil.getInstanse().getRandomNumber(),
								NetworkUserSpUtil.getInstanse().getUserDomain());
						//流程走完以后 去请求sip密码
						getSipPassword(false,callback);
					} catch (final SecEngineException e) {
						if (e.getStatus() == 20112){
							ToastUtils.showShortToast(R.string.device_bind_preDevice);
						}else {
							ToastUtils.showShortToast(e.getMessage());
						}
						LogFinalUtils.logForException(e);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					} catch (final SecurityEngineException e) {
						// Unlike login, both exception types here show a toast, with the same
						// special message for status 20112.
						if (e.getStatus() == 20112) {
							ToastUtils.showShortToast(R.string.device_bind_preDevice);
						}else {
							ToastUtils.showShortToast(e.getMessage());
						}
						LogFinalUtils.logForException(e);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					}
			}
		});
	}

	@Override
	public void getSmsCodeForRegisterPre(String areaCode, final String phone, final String password, final String nickName, final IGetPhoneInfoCallback callback) {
		// Same as the login pre-step, but it also stores nickName and sets isRegister true.
		// getSipPassword later pushes the nickname, and checkUserFromServer skips the engine
		// status check.
		if (checkPhoneAndPassword(phone, password)) {
			LibraryNetworkManager.phone = phone;
			ModuleUserManager.areaCode = areaCode;
			ModuleUserManager.phone = phone;
			ModuleUserManager.password = password;
			ModuleUserManager.nickName = nickName;
			isRegister = true;
			getDomains(callback);
		} else {
			LibraryCommonManager.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onGetError();
				}
			});
		}
	}

	@Override
	public void getSmsCodeForRegisterPreDomains(final String domain, final String areaCode, final String phone, final String password, final String nickName, final IGetPhoneInfoCallback callback) {
		LibraryNetworkManager.phone = phone;
		ModuleUserManager.areaCode = areaCode;
		ModuleUserManager.phone = phone;
		ModuleUserManager.password = password;
		ModuleUserManager.nickName = nickName;
		isRegister = true;
		downloadAddress(domain, callback);
	}

	@Override
	public void getSmsCodeForRegister(final IGetSmsCodeCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					int[] pStatus = new int[1];
					int[] pForce = new int[1];
					int[] pExpire = new int[1];
					// Before requesting a code, the member status is checked. A status of 2 shows
					// the user-disabled toast and a status of 0 shows the already-registered
					// toast. Each of these posts onGetError and returns without requesting a code.
					// Every other status continues to the code request.
					EngineUtils.getInstance().getMemberStatusEx(ModuleUserManager.phone, "", pStatus, pForce, pExpire);
					if (pStatus[0] == 2) {
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onGetError();
							}
						});
						ToastUtils.showShortToastSafe(R.string.toast_register_user_statue_user_disable);
						return;
					} else if (pStatus[0] == 0) {
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onGetError();
							}
						});
						ToastUtils.showLongToastSafe(R.string.toast_register_user_statue_user_registed);
						return;
					}

					if (ModuleUserManager.areaCode != null) {
						EngineUtils.getInstance().setAreaCode(ModuleUserManager.areaCode);
					}
					EngineUtils.getInstance().getVerifyCode(ModuleUserManager.phone, ModuleUserManager.password);
					//成功后需要跳转到短信验证码输入界面
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetSuccess();
						}
					});
				} catch (final SecurityEngineException e) {
					LogFinalUtils.logForException(e);
					ToastUtils.showLongToastSafe(e.getMessage());
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetError();
						}
					});
				}
			}
		});

	}

	@Override
	public void register(final String smsCode, final ILoginCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (checkSmsCode(smsCode)) {
					try {
						int[] pStatus = new int[1];
						int[] pForce = new int[1];
						int[] pExpire = new int[1];
						EngineUtils.getInstance().getMemberStatusEx(ModuleUserManager.phone, "", pStatus, pForce, pExpire);
						// Unlike login, this ignores the stored bind status. A status of 3
						// activates the identity and downloads, and a status of 0 activates the
						// mobile ID and downloads the key. Any other value skips activation but
						// still runs the setup below.
						if (pStatus[0] == 3){
							EngineUtils.getInstance().activeIdentityAndDownloadEx1(ModuleUserManager.phone, ModuleUserManager.password, smsCode, 1);
						}else if (pStatus[0] == 0){
							EngineUtils.getInstance().activeMobileIdAndDownloadKey(ModuleUserManager.phone, ModuleUserManager.password, smsCode);
						}

						//引擎数据初始化逻辑
						String randomNumber = CryptUtils.changePass(LibraryCommonManager.appContext, ModuleUserManager.password, "");
						NetworkUserSpUtil.getInstanse().setRandomNumber(randomNumber);
						NetworkUserSpUtil.getInstanse().setPhone(ModuleUserManager.phone);

						// Passes ModuleUserManager.phone directly, while login reads the phone
						// back from storage. Both give the same value, because it was stored on
						// the previous line.
						LibrarySecurityEngineManager.updateUserConfig(ModuleUserManager.phone,
								NetworkUserSpUtil.getInstanse().getRandomNumber(),
								NetworkUserSpUtil.getInstanse().getUserDomain());
						//流程走完以后 去请求sip密码
						getSipPassword(true, callback);
					} catch (final SecEngineException e) {
						ToastUtils.showLongToastSafe(e.getMessage());
						LogFinalUtils.logForException(e);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					} catch (final SecurityEngineException e) {
						LogFinalUtils.logForException(e);
						ToastUtils.showLongToastSafe(e.getMessage());
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoginFail();
							}
						});
					}
				} else {
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoginFail();
						}
					});
				}
			}
		});

	}


	private void getDomains(final IGetPhoneInfoCallback callback) {
		// A channel without a user centre uses its fixed ChannelUtil.domain, stores it as the user
		// domain and makes no lookup request. A user-centre channel asks the network service for
		// domains instead; the pre-steps set LibraryNetworkManager.phone before calling this.
		if(!ChannelUtil.isUserCentre){
			//不需要去用户中心获取数据，直接用渠道的域名和地址 去激活引擎
			NetworkUserSpUtil.getInstanse().setUserDomian(ChannelUtil.domain);
			downloadAddress(ChannelUtil.domain,callback);
		}else{
			LibraryNetworkManager.networkService.getDomainForPhone(new DefaultBaseNetworkCallback<List<UserDomainBean>>() {
				@Override
				public void onNetworkError(Exception e) {
					super.onNetworkError(e);
					callback.onGetError();
				}

				@Override
				public void onResponseError(int state) {
					// Response state 13 is reported as onDomainNull; every other error state
					// becomes onGetError.
					if (state == 13) {
						callback.onDomainNull();
					} else {
						callback.onGetError();
					}
				}

				@Override
				public void onResonseSuccess(List<UserDomainBean> response) {
					// Exactly one domain is chosen automatically, keeping only the text before its
					// first dot: "alpha.beta.gamma" becomes "alpha". That value is stored as the
					// user domain and resolved. An empty list or several entries go to
					// onSelectDomains, and the *PreDomains methods accept the domain the user
					// picks from it.
					if (response.size() == 1) {
						String selectedDomain = response.get(0).getDomain().split("[.]")[0];
						NetworkUserSpUtil.getInstanse().setUserDomian(selectedDomain);
						downloadAddress(selectedDomain,callback);
					} else {
						callback.onSelectDomains(response);
					}
				}
			});
		}
	}

	/*****************************************
	 * 找回密码相关
	 *******************************************/
	@Override
	public void getSmsCodeForForgotPasswordPre(String areaCode, String phone, final IGetPhoneInfoCallback callback) {
		// Only the phone is validated and stored. The password and isRegister are not touched, so
		// checkUserFromServer follows whatever isRegister value the last login or register
		// pre-step left.
		if (checkPhone(phone)) {
			LibraryNetworkManager.phone = phone;
			ModuleUserManager.areaCode = areaCode;
			ModuleUserManager.phone = phone;
			getDomains(callback);
		} else {
			LibraryCommonManager.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onGetError();
				}
			});
		}
	}

	@Override
	public void getSmsCodeForForgotPasswordPreDomains(String domain, String areaCode, String phone, IGetPhoneInfoCallback callback) {
		LibraryNetworkManager.phone = phone;
		ModuleUserManager.areaCode = areaCode;
		ModuleUserManager.phone = phone;
		downloadAddress(domain, callback);
	}


	@Override
	public void getSmsCodeForForgotPassword(final IGetSmsCodeCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int[] pFlag = new int[1];
				try {
					if (ModuleUserManager.areaCode != null) {
						EngineUtils.getInstance().setAreaCode(ModuleUserManager.areaCode);
					}

					// Asks the engine for the code that resetPassword later takes, for the stored
					// phone. pFlag only receives an engine output, which is not read afterwards.
					TwoFactorManager.getInstance().ForgetPassword(ModuleUserManager.phone, "", pFlag);
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetSuccess();
						}
					});
				} catch (final SecurityEngineException e) {
					Applog.systemOut("-----SecurityEngineException----- " + e);
					LogFinalUtils.logForException(e);
					ToastUtils.showShortToastSafe(e.getMessage());
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetError();
						}
					});
				}
			}
		});

	}

	@Override
	public void resetPassword(final String newPassword, final String code, final IResetPasswordCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Validation runs on the worker thread. The code is checked before the password,
				// so when both are bad only the code toast appears.
				if (checkPasswordAndCode(newPassword, code)) {
					try {
						// Resets the password for the phone stored by the forgot-password
						// pre-step. resetSuccess is posted only when the engine returns without
						// throwing.
						TwoFactorManager.getInstance().ResetMemberPwdByAuthCode(ModuleUserManager.phone, newPassword, 1, "", code);
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.resetSuccess();
							}
						});
					} catch (final SecurityEngineException e) {
						LogFinalUtils.logForException(e);
						ToastUtils.showLongToastSafe(e.getMessage());
						LibraryCommonManager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.resetFail();
							}
						});
					}
				} else {
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.resetFail();
						}
					});
				}
			}
		});

	}

	@Override
	public void updateNickname(final String nickName, final IUpdateUserInfoCallback callback) {
		// On success the cached login user is refreshed before updateSuccess is called.
		// getSipPassword also relies on this method during registration.
		LibraryNetworkManager.networkService.updateUserNickname(nickName, new DefaultBaseNetworkCallback<String>() {
			@Override
			public void onResonseSuccess(String response) {
				ModuleUserManager.updateLoginUser();
				callback.updateSuccess();
			}

			@Override
			public void onResponseError(int state) {
				callback.updateFail();
			}

			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.updateFail();

			}
		});
	}

	@Override
	public void updayeUserIcon(File file, final IUpdateUserInfoCallback callback) {
		// Reports only the upload result. Unlike updateNickname, it does not refresh the cached
		// login user.
		LibraryNetworkManager.networkService.updateUserIcon(file, new IBaseUploadCallback() {
			@Override
			public void onUploadDataSuccess() {
				callback.updateSuccess();
			}

			@Override
			public void onUploadDataError(int state) {
				callback.updateFail();
			}
		});
	}


	//获取动态地址信息
	private void downloadAddress(final String domain, final IGetPhoneInfoCallback callback) {
		Applog.systemOut(TAG + " downloadAddress isParametric:" + ChannelUtil.isParametric);
		Applog.info(TAG + " downloadAddress isParametric:" + ChannelUtil.isParametric);
		if (!ChannelUtil.isParametric) {
			String ip = null;
			String port = null;
			//不根据用户域名去动态获取地址，而是走渠道化保存的地址
			if (!TextUtils.isEmpty(ChannelUtil.defaultMjtUrl)) {
				ip = ChannelUtil.defaultMjtUrl.substring(0, ChannelUtil.defaultMjtUrl.lastIndexOf(":"));
				port = ChannelUtil.defaultMjtUrl.substring(ChannelUtil.defaultMjtUrl.lastIndexOf(":"));
			} else {
				if (!TextUtils.isEmpty(url)){
					ip = url.substring(0, url.lastIndexOf(":"));
					port = url.substring(url.lastIndexOf(":"));
				}
			}
			// The same ip is stored as both the IP and the URL, and the check date is stamped.
			// Server config is refreshed only after these writes, and the chain continues at
			// getServiceInfo.
			NetworkUserSpUtil.getInstanse().setUserIP(ip);
			NetworkUserSpUtil.getInstanse().setUserUrl(ip);
			NetworkUserSpUtil.getInstanse().setUserPort(port);
			NetworkUserSpUtil.getInstanse().setIpCheckDate(System.currentTimeMillis());

			LibraryNetworkManager.updateServerConfig();

			getServiceInfo(callback);
			return;
		}
		// For a parametric channel, the server is asked for the domain's VoIP address. The
		// DomainInfo response is not read here; success simply continues to getServiceInfo.
		LibraryNetworkManager.networkService.getVoipDomain(domain, new DefaultBaseNetworkCallback<DomainInfo>() {
			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onGetError();
			}

			@Override
			public void onResponseError(int code) {
				callback.onGetError();
			}

			@Override
			public void onResonseSuccess(DomainInfo response) {
				Applog.systemOut("-------getVoipDomain---onResonseSuccess---");
				getServiceInfo(callback);
			}
		});
	}


	/**
	 * 获取服务数据
	 *
	 * @param callback
	 */
	private void getServiceInfo(final IGetPhoneInfoCallback callback) {
		LibraryNetworkManager.networkService.getServiceInfo(new DefaultBaseNetworkCallback<ServiceInfo>() {
			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onGetError();
			}

			@Override
			public void onResponseError(int state) {
				// State 2 is handled like a success that carries no service info, so
				// getServiceInfoSuccess receives null. Every other error state fails the chain.
				if (state == 2) {
					getServiceInfoSuccess(null, callback);
				} else {
					callback.onGetError();
				}
			}

			@Override
			public void onResonseSuccess(ServiceInfo response) {
				getServiceInfoSuccess(response, callback);
			}
		});
	}

	/**
	 *  获取服务数据成功之后
	 *
	 * @param response
	 * @param callback
	 */
	private void getServiceInfoSuccess(ServiceInfo response, final IGetPhoneInfoCallback callback) {
		// A null response counts as bind status 0. The engine server is pointed at the stored IP
		// and port before initSecurityEngine runs, so downloadAddress or loginWithoutSms must have
		// stored them. That call runs directly inside the network callback.
		LibraryNetworkManager.updateSecurityEngineServer(response == null ? 0 : response.getBind_status(),
				NetworkUserSpUtil.getInstanse().getUserIP(),
				NetworkUserSpUtil.getInstanse().getUserPort());
		boolean success = EngineUtils.getInstance().initSecurityEngine();
		Applog.systemOut("-------getServiceInfoSuccess---success--"+success);
		Applog.info("-------getServiceInfoSuccess---success--"+success);
		// Only a successful engine init continues to the server user check. A failed init ends the
		// chain with onInitSecurityEngineFail.
		if (success) {
			checkUserFromServer(callback);
		} else {
			callback.onInitSecurityEngineFail();
		}
	}

	/**
	 * 第二步 验证用户信息
	 *
	 * @param callback
	 */
	@Override
	public void checkUserFromServer(final IGetPhoneInfoCallback callback) {
		LibraryNetworkManager.networkService.checkUser(new DefaultBaseNetworkCallback<Integer>() {
			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onGetError();
			}

			@Override
			public void onResponseError(int state) {
				//用户不存在
				if (state == 13) {
					callback.onUserNull();
				} else if (state == 5) {
					if (isRegister) {
						callback.onGetSuccess();
					} else {
						checkUserFromSecurityEngine(callback);
					}
				} else {
					callback.onGetError();
				}
			}

			@Override
			public void onResonseSuccess(Integer response) {
				// Only a response of exactly 0 passes. Any other integer fails the chain with
				// onGetError.
				if (response == 0) {
					if (isRegister) {
						callback.onGetSuccess();
					} else {
						checkUserFromSecurityEngine(callback);
					}
				} else {
					callback.onGetError();
				}
			}
		});
	}

	/**
	 * Queries the engine member status for LibraryNetworkManager.phone on a pool thread and maps
	 * it to one callback. Statuses 0 and 5 give onGetSuccess. Statuses 1 and 3 give
	 * onUserNoRegister. Statuses 2 and 4 show their own toasts and then onGetError. Any other
	 * status, or an engine exception, shows the generic login-error toast and ends in onGetError.
	 */
	private void checkUserFromSecurityEngine(final IGetPhoneInfoCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// On the job-number path this phone is the converted number, such as "001123",
					// not the number as typed.
					int memberStatus = EngineUtils.getInstance().getMemberStatus(LibraryNetworkManager.phone);
					Applog.systemOut("-----EngineUtils--getMemberStatus----- " + memberStatus);
					switch (memberStatus) {
						case 0:
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onGetSuccess();
								}
							});
							break;
						case 1:
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onUserNoRegister();
								}
							});
							break;
						case 2:
							ToastUtils.showShortToastSafe(R.string.toast_user_status_user_disable);
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onGetError();
								}
							});
							break;
						case 3:
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onUserNoRegister();
								}
							});
							break;
						case 4:
							ToastUtils.showShortToastSafe(R.string.toast_user_status_user_overdue);
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onGetError();
								}
							});
							break;
						case 5:
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onGetSuccess();
								}
							});
							break;
						default:
							ToastUtils.showShortToastSafe(R.string.toast_login_error);
							LibraryCommonManager.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onGetError();
								}
							});
							break;
					}
				} catch (SecurityEngineException e) {
					ToastUtils.showShortToastSafe(R.string.toast_login_error);
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetError();
						}
					});
				}
			}
		});

	}

	@Override
	public void loginSXLast(final ILoginCallback callback) {
		// Fetches service info again but never reads the response. Both success and state 2
		// continue straight to the SIP step without registration, and no engine or domain step
		// runs here.
		LibraryNetworkManager.networkService.getServiceInfo(new DefaultBaseNetworkCallback<ServiceInfo>() {
			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onLoginFail();
			}

			@Override
			public void onResponseError(int state) {
				if (state == 2) {
					getSipPassword(false, callback);
				} else {
					callback.onLoginFail();
				}
			}

			@Override
			public void onResonseSuccess(ServiceInfo response) {
				getSipPassword(false, callback);
			}
		});
	}


	/**
	 * 第三步 获取sip密码
	 *
	 * @param register
	 * @param callback
	 */
	private void getSipPassword(final boolean register, final ILoginCallback callback) {
		// Third step, requesting the SIP password. Any failure ends the login. On a response
		// error, onLoginFail is called before the state is logged, and state 21 also shows the
		// user-disabled toast.
		LibraryNetworkManager.networkService.getSipPassword(new DefaultBaseNetworkCallback<SipLocalBean>() {
			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onLoginFail();
			}

			@Override
			public void onResponseError(int state) {
				callback.onLoginFail();
				Applog.systemOut("------getSipPassword--onResponseError--- " + state);
				if (state == 21) {
					ToastUtils.showShortToastSafe(R.string.toast_register_user_statue_user_disable);
				}
			}

			@Override
			public void onResonseSuccess(SipLocalBean response) {
				// Only a registration with a non-empty stored nickname pushes the nickname first.
				// The XMPP login runs whether that update succeeds or fails, so a failed nickname
				// update never fails the registration.
				if (register) {
					//第四步 更新昵称
					if (!TextUtils.isEmpty(ModuleUserManager.nickName)) {
						updateNickname(ModuleUserManager.nickName, new IUpdateUserInfoCallback() {
							@Override
							public void updateSuccess() {
								Applog.systemOut("----updateSuccess---");
								//第五步 登录xmpp
								loginXmpp(callback);
							}

							@Override
							public void updateFail() {
								Applog.systemOut("----updateFail---");
								loginXmpp(callback);
							}
						});
					} else {
						//第五步 登录xmpp
						loginXmpp(callback);
					}
				} else {
					//第五步 登录xmpp
					loginXmpp(callback);
				}
			}
		});
	}


	private void loginXmpp(final ILoginCallback callback) {
		// Final step. On success the cached login user is refreshed before onLoginSuccess; any
		// error ends in onLoginFail.
		LibraryNetworkManager.networkService.loginXmpp(new DefaultBaseNetworkCallback<LoginData>() {
			@Override
			public void onResonseSuccess(LoginData response) {
				ModuleUserManager.updateLoginUser();
				callback.onLoginSuccess();
			}

			@Override
			public void onResponseError(int state) {
				callback.onLoginFail();
			}

			@Override
			public void onNetworkError(Exception e) {
				super.onNetworkError(e);
				callback.onLoginFail();
			}
		});
	}

	/**
	 * phone must not be null, because equals is called on it directly. The checks run in order
	 * (empty phone, phone format, password), each with its own toast, and the first failure
	 * returns false.
	 */
	private boolean checkPhoneAndPassword(String phone, String password) {
		if (phone.equals("")) {
			ToastUtils.showShortToastSafe(R.string.toast_phone_null);
			return false;
		}
		if (!ValidateUtil.validatePhone(phone)) {
			ToastUtils.showShortToastSafe(R.string.toast_phone_error);
			return false;
		}
		if (!ValidateUtil.validatePwd(password)) {
			ToastUtils.showShortToastSafe(R.string.toast_password_6);
			return false;
		}

		return true;
	}

	/**
	 * 对工号的验证
	 *
	 * @param jobNumber
	 * @param password
	 * @return
	 */
	private boolean checkJobNumberAndPassword(String jobNumber, String password) {
		// Only the job number is checked here, and TextUtils.isEmpty treats null as empty. The
		// password is not examined.
		if (TextUtils.isEmpty(jobNumber)) {
			ToastUtils.showShortToastSafe(R.string.toast_job_number_null);
			return false;
		}
		if (!ValidateUtil.validateJobNumber(jobNumber)) {
			ToastUtils.showShortToastSafe(R.string.toast_job_number_error);
			return false;
		}
		return true;
	}

	/**
	 * Applies the same two phone checks as checkPhoneAndPassword, with the same toasts and the
	 * same non-null requirement.
	 */
	private boolean checkPhone(String phone) {
		if (phone.equals("")) {
			ToastUtils.showShortToastSafe(R.string.toast_phone_null);
			return false;
		}
		if (!ValidateUtil.validatePhone(phone)) {
			ToastUtils.showShortToastSafe(R.string.toast_phone_error);
			return false;
		}
		return true;
	}

	/**
	 * Checks the code before the password, so only the first failing check shows its toast.
	 */
	private boolean checkPasswordAndCode(String password, String code) {
		if (!ValidateUtil.validateCode(code)) {
			ToastUtils.showShortToastSafe(R.string.toast_verification_code_error);
			return false;
		}
		if (!ValidateUtil.validatePwd(password)) {
			ToastUtils.showShortToastSafe(R.string.toast_password_6);
			return false;
		}

		return true;
	}

	/**
	 * Shows a long toast on rejection, whereas the other validators show short ones.
	 */
	private boolean checkSmsCode(String code) {
		if (!ValidateUtil.validateCode(code)) {
			ToastUtils.showLongToast(R.string.toast_verification_code_error);
			return false;
		}
		return true;
	}

	private void clearOldDatas() {
		UserSpUtil.getInstanse().clearKey();
	}


	/****************** 个人中心 *******************/

	@Override
	public void getMineUserInfo(final IGetMineInfoCallback callback) {
		// ModuleUserManager.loginUser must be set before this runs, since its ID and domain are
		// read when the request is built. Every outcome other than success maps to getFailed.
		LibraryNetworkManager.networkService.getUserInfo(
				ModuleUserManager.loginUser.getUserId(),
				ModuleUserManager.loginUser.getDomain(),
				"",
				new IBaseGetUserInfoCallback<User>() {
					@Override
					public void onGetDataUserNull() {
						callback.getFailed();
					}

					@Override
					public void onGetDataNoPermission() {
						callback.getFailed();
					}

					@Override
					public void onGetDataUserHidden() {
						callback.getFailed();
					}

					@Override
					public void onResonseSuccess(User response) {
						// 更新登录后的user
						NetworkUserSpUtil.getInstanse().setNickName(response.getNickName());
						// Stores the returned nickname before the cached login user is refreshed
						// and the user is handed to the caller.
						ModuleUserManager.updateLoginUser();
						callback.getSuccess(response);
					}
					@Override
					public void onResponseError(int state) {
						callback.getFailed();
					}
					@Override
					public void onNetworkError(Exception e) {
						callback.getFailed();
					}
				});
	}

	/**
	 * 获取 设备解绑的 手机短信验证码
	 *
	 * @param callback
	 */
	@Override
	public void getSmsCodeForUnbindingSerial(final IGetSmsCodeCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Takes the phone from the logged-in user and writes it to both statics,
					// overwriting any pre-step values. The same engine code request used for
					// password reset then runs for that phone.
					ModuleUserManager.phone = ModuleUserManager.loginUser.getTelephone();
					LibraryNetworkManager.phone = ModuleUserManager.phone;
					int[] pFlag = new int[1];
					TwoFactorManager.getInstance().ForgetPassword(ModuleUserManager.phone, "", pFlag);
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetSuccess();
						}
					});
				} catch (final SecurityEngineException e) {
					LogFinalUtils.logForException(e);
					ToastUtils.showLongToastSafe(e.getMessage());
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetError();
						}
					});
				}
			}
		});


	}

	/**
	 * 用短信验证码解绑设备
	 *
	 * @param code
	 * @param callback
	 */
	@Override
	public void unbindingSerialNumber(final String code, final IUnbindingSerialCallback callback) {
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The code is checked on the worker thread, and the unbinding request is also
				// issued from there. The request's results reach the callback directly, while a
				// rejected code is posted to the main handler.
				if (checkSmsCode(code)) {
					LibraryNetworkManager.networkService.unbindingSerial(code, new IBaseNetworkCallback() {
						@Override
						public void onResonseSuccess(Object response) {
							callback.onUnbindingSuccess();
						}

						@Override
						public void onResponseError(int state) {
							callback.onUnbindingFail();
						}

						@Override
						public void onNetworkError(Exception e) {
							callback.onUnbindingFail();
						}
					});
				} else {
					LibraryCommonManager.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onUnbindingFail();
						}
					});
				}
			}
		});
	}


	/**
	 * 登录接口 (免短信验证码, 不走加密流程)
	 *
	 * @param userIp
	 * @param userPort
	 * @param areaCode
	 * @param phone
	 * @param password
	 * @param callback
	 */
	@Override
	public void loginWithoutSecurity(String userIp,
									 final String userPort,
									 String areaCode,
									 String phone,
									 String password,
									 final ILoginCallback callback) {
		// Routes through the service held by ModuleUserManager, with the channel domain. Only
		// onGetSuccess continues; every other outcome, including being offered a domain list, ends
		// in onLoginFail.
		ModuleUserManager.userService.loginWithoutSms(userIp, userPort,ChannelUtil.domain ,areaCode,
				phone, password, new IGetPhoneInfoCallback() {
					@Override
					public void onGetSuccess() {
						//不需要走加密部分的流程，所以要设置一下秘钥和账号
						NetworkUserSpUtil.getInstanse().setRandomNumber(CryptUtils.changePass(LibraryCommonManager.appContext, ModuleUserManager.password, ""));
						NetworkUserSpUtil.getInstanse().setPhone(ModuleUserManager.phone);

						getSipPassword(false, callback);
					}
					@Override
					public void onGetError() {
						callback.onLoginFail();
					}

					@Override
					public void onDomainNull() {
						callback.onLoginFail();
					}

					@Override
					public void onSelectDomains(List<UserDomainBean> domains) {
						callback.onLoginFail();
					}

					@Override
					public void onUserNull() {
						callback.onLoginFail();
					}

					@Override
					public void onUserNoRegister() {
						callback.onLoginFail();
					}

					@Override
					public void onInitSecurityEngineFail() {
						callback.onLoginFail();
					}
				});
	}

	/**
	 * 只用手机号登录，不走加密部分的流程
	 *
	 * @param phone
	 * @param callback
	 */
	@Override
	public void loginQH(String phone, final ILoginCallback callback) {
		// Sets an empty random number and the phone as the account, and configures the engine user
		// with the channel domain before any lookup. It then resolves through getDomains. Only
		// onGetSuccess continues to the SIP step; every other outcome, including a domain list,
		// fails. isRegister is not set here.
		LibraryNetworkManager.phone = phone;
		//不需要走加密部分的流程，所以要设置一下秘钥和账号
		NetworkUserSpUtil.getInstanse().setRandomNumber("");
		NetworkUserSpUtil.getInstanse().setPhone(phone);
		LibrarySecurityEngineManager.updateUserConfig(phone,
				"",
				ChannelUtil.domain);

		getDomains(new IGetPhoneInfoCallback() {
			@Override
			public void onGetSuccess() {
				getSipPassword(false, callback);
			}

			@Override
			public void onGetError() {
				callback.onLoginFail();
			}

			@Override
			public void onDomainNull() {
				callback.onLoginFail();
			}

			@Override
			public void onSelectDomains(List<UserDomainBean> domains) {
				callback.onLoginFail();
			}

			@Override
			public void onUserNull() {
				callback.onLoginFail();
			}

			@Override
			public void onUserNoRegister() {
				callback.onLoginFail();
			}

			@Override
			public void onInitSecurityEngineFail() {
				callback.onLoginFail();
			}
		});
	}
}

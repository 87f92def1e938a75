package com.galvenia.modulesip.pjsip.sip.pjsip;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.config.SipCommonConfig;
import com.galvenia.modulesip.event.SipRegisterEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;
import com.galvenia.modulesip.pjsip.sip.service.MediaManager;
import com.galvenia.modulesip.pjsip.sip.service.SipService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_transport_type_e;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_config;
import org.pjsip.pjsua.pjsua_logging_config;
import org.pjsip.pjsua.pjsua_media_config;
import org.pjsip.pjsua.pjsua_transport_config;

/**
 * Drives the pjsua engine for SipService: start and stop, the one SIP account, calls and audio
 * settings. SipService calls it from its executor thread only; the engine calls back into
 * userAgentReceiver.
 */
public class PjSipService {

    /**
     * Log level of the engine when SipCommonConfig.openLog is set.
     */
    private static final int LOG_LEVEL = 4;
    private static final String LOG_FILE_NAME = "pjsip.log";
    /**
     * How long a registration lasts before the engine renews it, in seconds.
     */
    private static final int REG_TIMEOUT = 300;

    public SipService service;
    public UAStateReceiver userAgentReceiver;
    public MediaManager mediaManager;

    private boolean created = false;
    /**
     * The engine's account id of the one profile, -1 while it is not added.
     */
    private int pjsipAccountId = -1;
    private long profileId = -1;
    private final SparseArray<ToneGenerator> waittoneGenerators = new SparseArray<>();

    public PjSipService() {
    }

    public void setService(SipService service) {
        this.service = service;
    }

    /**
     * Sets up the Java side the engine needs: the callback receiver and the media manager. The
     * bindings load their native library themselves.
     */
    public boolean tryToLoadStack() {
        if (userAgentReceiver == null) {
            userAgentReceiver = new UAStateReceiver();
        }
        if (mediaManager == null) {
            mediaManager = new MediaManager(service);
        }
        return true;
    }

    /**
     * Creates, configures and starts the engine with UDP and TCP transports, and TLS when
     * SipCommonConfig.useCA names a CA. True when the engine runs; on failure it is destroyed.
     */
    public boolean sipStart() throws SipService.SameThreadException {
        if (created) {
            return true;
        }
        tryToLoadStack();
        userAgentReceiver.initService(this);
        userAgentReceiver.reconfigure(service);

        int status = pjsua.create();
        if (status != pjsua.PJ_SUCCESS) {
            Applog.info("-----pjsua create failed----- " + status);
            return false;
        }
        pjsua.setCallbackObject(userAgentReceiver);

        pjsua_config cfg = new pjsua_config();
        pjsua.config_default(cfg);
        cfg.setUser_agent(pjsua.pj_str_copy("MJT/" + DeviceInfoUtil.getVersionName(service)));

        pjsua_logging_config logCfg = new pjsua_logging_config();
        pjsua.logging_config_default(logCfg);
        SipCommonConfig commonConfig = ModuleSipManager.sipCommonConfig;
        if (commonConfig != null && commonConfig.openLog) {
            logCfg.setLevel(LOG_LEVEL);
            logCfg.setConsole_level(LOG_LEVEL);
            if (commonConfig.logPath != null) {
                logCfg.setLog_filename(pjsua.pj_str_copy(new File(commonConfig.logPath, LOG_FILE_NAME).getAbsolutePath()));
            }
        } else {
            logCfg.setLevel(0);
            logCfg.setConsole_level(0);
        }

        pjsua_media_config mediaCfg = new pjsua_media_config();
        pjsua.media_config_default(mediaCfg);

        status = pjsua.init(cfg, logCfg, mediaCfg);
        if (status == pjsua.PJ_SUCCESS) {
            status = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, null);
        }
        if (status == pjsua.PJ_SUCCESS) {
            status = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, null);
        }
        if (status == pjsua.PJ_SUCCESS && commonConfig != null && commonConfig.useCA) {
            String caFile = copyCaFile(commonConfig.CAName);
            if (caFile != null) {
                status = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, caFile);
            }
        }
        if (status == pjsua.PJ_SUCCESS) {
            status = pjsua.start();
        }
        if (status != pjsua.PJ_SUCCESS) {
            Applog.info("-----pjsua start failed----- " + status);
            pjsua.destroy();
            return false;
        }
        created = true;
        return true;
    }

    private int createTransport(pjsip_transport_type_e type, String caFile) {
        pjsua_transport_config tcfg = new pjsua_transport_config();
        pjsua.transport_config_default(tcfg);
        tcfg.setPort(0);
        if (caFile != null) {
            tcfg.getTls_setting().setCa_list_file(pjsua.pj_str_copy(caFile));
            tcfg.getTls_setting().setVerify_server(1);
        }
        int[] transportId = new int[1];
        return pjsua.transport_create(type, tcfg, transportId);
    }

    /**
     * The CA file (an asset of that name) copied to the app's files, where the engine can open it;
     * null when there is no such asset.
     */
    private String copyCaFile(String caName) {
        if (caName == null) {
            return null;
        }
        File target = new File(service.getFilesDir(), caName);
        try (InputStream in = service.getAssets().open(caName); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }

    /**
     * Stops the engine: its account and calls are gone, timers and tones dropped.
     */
    public void sipStop() throws SipService.SameThreadException {
        if (!created) {
            return;
        }
        userAgentReceiver.stopService();
        for (int i = 0; i < waittoneGenerators.size(); i++) {
            waittoneGenerators.valueAt(i).release();
        }
        waittoneGenerators.clear();
        if (mediaManager != null) {
            mediaManager.stopRingAndUnfocus();
            mediaManager.unsetAudioInCall();
        }
        pjsua.destroy();
        pjsipAccountId = -1;
        profileId = -1;
        created = false;
    }

    /**
     * Stops the engine and lets go of the receiver and media manager; the next start builds new
     * ones.
     */
    public void destroyAll() throws SipService.SameThreadException {
        sipStop();
        userAgentReceiver = null;
        mediaManager = null;
    }

    /**
     * Adds the profile to the engine, which then registers it; a profile already added gets the
     * new settings. Nothing happens without a profile or a running engine.
     */
    public void addAccount(SipProfile profile) throws SipService.SameThreadException {
        if (profile == null || !created) {
            return;
        }
        pjsua_acc_config cfg = buildAccountConfig(profile);
        int status;
        if (pjsipAccountId >= 0 && profileId == profile.id) {
            status = pjsua.acc_modify(pjsipAccountId, cfg);
            if (status == pjsua.PJ_SUCCESS) {
                status = pjsua.acc_set_registration(pjsipAccountId, 1);
            }
        } else {
            if (pjsipAccountId >= 0) {
                pjsua.acc_del(pjsipAccountId);
                pjsipAccountId = -1;
            }
            int[] accId = new int[1];
            status = pjsua.acc_add(cfg, 1, accId);
            if (status == pjsua.PJ_SUCCESS) {
                pjsipAccountId = accId[0];
                profileId = profile.id;
            }
        }
        Applog.info("-----addAccount----- " + profile.acc_id + " status " + status);
    }

    private pjsua_acc_config buildAccountConfig(SipProfile profile) {
        pjsua_acc_config cfg = new pjsua_acc_config();
        pjsua.acc_config_default(cfg);
        cfg.setId(pjsua.pj_str_copy(profile.acc_id));
        cfg.setReg_uri(pjsua.pj_str_copy(profile.reg_uri));
        cfg.setReg_timeout(REG_TIMEOUT);
        if (profile.proxy != null && !profile.proxy.isEmpty()) {
            cfg.setProxy_cnt(1);
            cfg.setProxy(new pj_str_t[]{pjsua.pj_str_copy(profile.proxy)});
        }
        pjsip_cred_info cred = new pjsip_cred_info();
        cred.setRealm(pjsua.pj_str_copy(profile.realm));
        cred.setScheme(pjsua.pj_str_copy("Digest"));
        cred.setUsername(pjsua.pj_str_copy(profile.username));
        cred.setData_type(0);
        cred.setData(pjsua.pj_str_copy(profile.data));
        cfg.setCred_count(1);
        cfg.setCred_info(new pjsip_cred_info[]{cred});
        return cfg;
    }

    /**
     * Registers (renew 1) or unregisters (renew 0) the profile. A profile not yet in the engine is
     * added first when registering. True when the engine took the request.
     */
    public boolean setAccountRegistration(SipProfile profile, int renew, boolean force) throws SipService.SameThreadException {
        if (profile == null || !created) {
            return false;
        }
        if (pjsipAccountId < 0 || profileId != profile.id) {
            if (renew == 0) {
                return false;
            }
            addAccount(profile);
            return pjsipAccountId >= 0;
        }
        return pjsua.acc_set_registration(pjsipAccountId, renew) == pjsua.PJ_SUCCESS;
    }

    public void setEncryptMode(int mode) {
        pjsua.set_encrypt_mode(mode);
    }

    public void setHashMode(int mode) {
        pjsua.set_hash_mode(mode);
    }

    /**
     * Calls uri from the profile with that database id; ibcHeader (domain:...;verison:...) goes
     * into the INVITE. 0 when the engine took the call, else the engine's error (-1 when the profile
     * is not in the engine).
     */
    public int makeCall(String uri, int accountId, byte[] ibcHeader, Bundle b) throws SipService.SameThreadException {
        if (!created || pjsipAccountId < 0 || profileId != accountId) {
            return -1;
        }
        int[] callId = new int[1];
        int status = pjsua.call_make_call(pjsipAccountId, pjsua.pj_str_copy(uri), 0, ibcHeader, null, callId);
        Applog.info("-----makeCall----- " + uri + " status " + status + " callId " + callId[0]);
        return status;
    }

    public int callAnswer(int callId, int code) throws SipService.SameThreadException {
        if (!created) {
            return -1;
        }
        return pjsua.call_answer(callId, code, null, null);
    }

    public int callHangup(int callId, int code) throws SipService.SameThreadException {
        if (!created) {
            return -1;
        }
        return pjsua.call_hangup(callId, code, null, null);
    }

    public int callHold(int callId) throws SipService.SameThreadException {
        if (!created) {
            return -1;
        }
        return pjsua.call_set_hold(callId, null);
    }

    /**
     * No dial path here queues DTMF digits behind a call's number, so there is nothing to send.
     */
    public void sendPendingDtmf(int callId) throws SipService.SameThreadException {
    }

    /**
     * Reads the account's registration from the engine and posts it as SipRegisterEvent: the
     * registrar's status code, 0 when an unregistration went through.
     */
    public void updateProfileStateFromService(int accountId) throws SipService.SameThreadException {
        if (!created) {
            return;
        }
        pjsua_acc_info info = new pjsua_acc_info();
        if (pjsua.acc_get_info(accountId, info) != pjsua.PJ_SUCCESS) {
            return;
        }
        int code = info.getStatus().swigValue();
        if (code / 100 == 2 && info.getExpires() <= 0) {
            code = 0;
        }
        Applog.info("-----updateProfileStateFromService----- " + accountId + " " + code);
        SipRegisterEvent.post(new SipRegisterEvent(code));
    }

    /**
     * No dialtone generator is started for a call here, so there is none to stop.
     */
    public void stopDialtoneGenerator(int callId) {
    }

    /**
     * The wait tone while the peer holds the call.
     */
    public synchronized void startWaittoneGenerator(int callId) {
        if (waittoneGenerators.get(callId) != null) {
            return;
        }
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
            tone.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
            waittoneGenerators.put(callId, tone);
        } catch (RuntimeException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public synchronized void stopWaittoneGenerator(int callId) {
        ToneGenerator tone = waittoneGenerators.get(callId);
        if (tone != null) {
            tone.stopTone();
            tone.release();
            waittoneGenerators.remove(callId);
        }
    }

    /**
     * 0 when the device can play audio at the clock rate the engine asks for, -1 when it cannot.
     */
    public int validateAudioClockRate(int clockRate) {
        int size = AudioTrack.getMinBufferSize(clockRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return size > 0 ? 0 : -1;
    }

    public void setDetectedNatType(String natTypeName, int status) {
        Applog.info("-----NAT type----- " + natTypeName + " status " + status);
    }

    public void confAdjustTxLevel(int port, float value) throws SipService.SameThreadException {
        if (created) {
            pjsua.conf_adjust_tx_level(port, value);
        }
    }

    public void confAdjustRxLevel(int port, float value) throws SipService.SameThreadException {
        if (created) {
            pjsua.conf_adjust_rx_level(port, value);
        }
    }

    public void setNoSnd() throws SipService.SameThreadException {
        if (created) {
            pjsua.set_no_snd_dev();
        }
    }

    /**
     * Back to the default sound devices.
     */
    public void setSnd() throws SipService.SameThreadException {
        if (created) {
            pjsua.set_snd_dev(-1, -1);
        }
    }

    public void setMicrophoneMute(boolean on) throws SipService.SameThreadException {
        if (mediaManager != null) {
            mediaManager.setMicrophoneMute(on);
        }
    }

    public void setSpeakerphoneOn(boolean on) throws SipService.SameThreadException {
        if (mediaManager != null) {
            mediaManager.setSpeakerphoneOn(on);
        }
    }

    public void setBluetoothOn(boolean on) throws SipService.SameThreadException {
        if (mediaManager != null) {
            mediaManager.setBluetoothOn(on);
        }
    }

    /**
     * Echo canceller: tail length (the server's high-latency delay) and mode (10/20, 0 = off).
     */
    public void set_ec(int delayMs, int mode) {
        if (created) {
            pjsua.set_ec(delayMs, mode);
        }
    }

    public void updateCallError(int callId) {
        if (created) {
            pjsua.update_call_error(callId);
        }
    }

    /**
     * 1 while the engine holds the sound device, 0 when not (or not running).
     */
    public int snd_is_active() {
        return created ? pjsua.snd_is_active() : 0;
    }

    public void setLog(int level) {
        pjsua.pj_log_set_level(level);
    }

    public void silenceRinger() {
        if (mediaManager != null) {
            mediaManager.stopRing();
        }
    }

    public void openSecureMode() {
        if (created) {
            pjsua.open_secure_mode();
        }
    }
}

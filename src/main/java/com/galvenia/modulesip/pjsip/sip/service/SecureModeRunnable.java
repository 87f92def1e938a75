/*
 * Turns one SecureModeEvent into a call to one of four SipService secure-mode methods: open or
 * close, each in a call or a non-call form.
 */
package com.galvenia.modulesip.pjsip.sip.service;

import com.galvenia.modulesip.event.SecureModeEvent;

class SecureModeRunnable implements Runnable {
    final SipService sipService;
    final SecureModeEvent secureModeEvent;

    SecureModeRunnable(SipService sipService, SecureModeEvent secureModeEvent) {
        this.sipService = sipService;
        this.secureModeEvent = secureModeEvent;
    }

    @Override
    public void run() {
        // isOpen chooses open or close and isCall chooses the call form, which only sets audio
        // parameters and leaves the stack alone.
        if(secureModeEvent.isOpen()){
            if(secureModeEvent.isCall()){
                sipService.openSecureModeForCall();
            }else {
                sipService.openSecureMode();
            }
        }else {
            if(secureModeEvent.isCall()){
                sipService.closeSecureModeForCall();
            }else {
                sipService.closeSecureMode();
            }
        }
    }
}

package com.pelbevia.screenlockeasy;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

/*
 * the assist gesture shows a session: it locks the screen if the gesture is on, then hides*/
public class AssistSessionService extends VoiceInteractionSessionService {

    @Override
    public VoiceInteractionSession onNewSession(Bundle args) {
        return new VoiceInteractionSession(this) {
            @Override
            public void onShow(Bundle args, int showFlags) {
                super.onShow(args, showFlags);

                if (getSharedPreferences("perf", MODE_PRIVATE).getBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled)) {
                    new LockController().lockScreen(AssistSessionService.this);
                }
                hide();
            }
        };
    }
}

package com.pelbevia.screenlockeasy;

import android.content.Intent;
import android.speech.RecognitionService;

/*
 * Android offers a voice interaction service as assist app only with a recognition service;
 * the app recognizes no speech*/
public class AssistRecognitionService extends RecognitionService {

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}

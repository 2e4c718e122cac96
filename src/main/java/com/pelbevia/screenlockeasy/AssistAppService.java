package com.pelbevia.screenlockeasy;

import android.service.voice.VoiceInteractionService;

/*
 * makes the app an assist app; its sessions come from AssistSessionService (xml/assist_service)*/
public class AssistAppService extends VoiceInteractionService {
}

package de.rendavia.mticket.response;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

/**
 * Starts speech recognition; the screen gets the spoken text in onActivityResult (code 9022).
 */
class SpeechClickListener implements View.OnClickListener {
    private final BaseScreenFragment owner;
    private final ActivityResultListener listener;
    private final int requestCode;

    SpeechClickListener(StationSearchScreen owner) {
        this(owner, owner, StationSearchScreen.TTS_REQUEST_CODE);
    }

    SpeechClickListener(BaseScreenFragment owner, ActivityResultListener listener, int requestCode) {
        this.owner = owner;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        owner.talnolorContext.getApp().addActivityResultListener(listener);
        owner.talnolorContext.getApp().startActivityForResult(intent, requestCode);
    }
}

package de.rendavia.mticket.response;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

/**
 * Starts speech recognition; the screen gets the spoken text in onActivityResult (code 9022).
 */
class SpeechClickListener implements View.OnClickListener {
    final StationSearchScreen owner;

    SpeechClickListener(StationSearchScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        owner.talnolorContext.getApp().addActivityResultListener(owner);
        owner.talnolorContext.getApp().startActivityForResult(intent, 9022);
    }
}

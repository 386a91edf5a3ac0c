package de.rendavia.mticket.response;

/**
 * Starts speech recognition; the fragment gets the spoken text in onActivityResult (code 9021).
 */
class VoiceSearchClickListener extends SpeechClickListener {

    VoiceSearchClickListener(SearchFragment owner) {
        super(owner, owner, 9021);
    }
}

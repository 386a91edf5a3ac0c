/*
 * Refreshes an AbortableProgressDialog's views from its current fields, but only when its state is
 * 1. It updates the byte counter, the status detail, a toast of queued messages, the title and a
 * fixed waiting text. It sets view text, so it has to run on the UI thread.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.Enumeration;

    class ResponseUpdater implements Runnable {
        final AbortableProgressDialog dialog;

        ResponseUpdater(AbortableProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (this.dialog.state != 0 && this.dialog.state == 1) {

                // Update counter (and text)

                StringBuffer counterFormat = new StringBuffer("");
                // Above 1024, the count is shown in whole KByte through integer division: 5000
                // gives "4 KByte", while exactly 1024 still shows "1024 Byte".
                if (this.dialog.progress > 1024) {
                    counterFormat.append(this.dialog.progress / 1024 + " " + "KByte");
                } else {
                    counterFormat.append(this.dialog.progress + " " + "Byte");
                }


                this.dialog.counterView.setText(counterFormat.toString());


                if (this.dialog.statusText != null) {

                    this.dialog.detailView.setText(this.dialog.statusText);

                }

                // Update toast
                StringBuffer toastCollector = new StringBuffer();
                // Messages are read from last to first, so the newest appears on top; null entries
                // are skipped.
                for (int i = 0; i < this.dialog.messages.size(); i++) {
                    String u = (String) this.dialog.messages.elementAt(this.dialog.messages.size() - i - 1);
                    if (u != null) {
                        toastCollector.append(u + "\n");
                    }
                }
                String toastText = toastCollector.toString();
                if (toastText.length() > 0) {
                    // The toast is shown again only when its text changed since the last run, so
                    // repeated runs do not flash it.
                    if (!toastText.equals(this.dialog.message)) {

                        this.dialog.toast.cancel();
                        this.dialog.toast.setText(toastText);
                        this.dialog.toast.show();
                    }

                }
                // The text is stored even when empty, so the same text returning after an empty
                // run is shown again.
                this.dialog.message = toastText;

                this.dialog.titleView.setText(this.dialog.dialogTitle);

                this.dialog.messageView.setText(this.dialog.talnolorContext.getContext().getResources().getString(R.string.haf_aw_moment));

                // Position across the nested pending loops
                Enumeration e = this.dialog.pendingCommands.elements();
                int repetitions = 1;
                int loopCounter = 0;
                while (e.hasMoreElements()) {
                    int[] interval = (int[]) e.nextElement();
                    repetitions = repetitions * interval[1];
                    loopCounter = loopCounter * interval[1] + interval[0];
                }
            }
        }

    }

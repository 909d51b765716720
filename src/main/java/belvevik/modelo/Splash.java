/*
 * Shows a splash frame, and each time it is made visible it schedules a one-shot timer that
 * disposes it after tempo milliseconds and then runs the callback, if any.
 */
package belvevik.modelo;

import componente.Callback;

import belvevik.SplashFrame;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends SplashFrame {

    private Callback callback;
    private int tempo;

    public Splash(String url, int tempo, Callback callback) {
        super(url);
        this.tempo = tempo;
        this.callback = callback;
    }

    public void setVisible(boolean visivel) {
        super.setVisible(visivel);
        if (visivel) {
            // Runs on the java.util.Timer thread, not on the Swing event thread, and cancels the
            // timer so its thread ends.
            final Timer timer = new Timer();
            TimerTask esperar = new TimerTask() {

                public void run() {
                    timer.cancel();
                    dispose();
                    if (callback != null) {
                        callback.acao();
                    }
                }
            };

            timer.schedule(esperar, tempo);
        }

    }
}

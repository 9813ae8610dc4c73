/*
 * Base for items that fade between hidden and shown. State 0 is fully shown with alpha 255, 1
 * fades in, 2 fades out and 3 is hidden with alpha 0. setState enters a state, and update, called
 * each frame, advances the timer and alpha and switches 1 to 0 or 2 to 3 when the fade completes.
 * Subclasses paint with alpha and fetch or release their resources in load and unload.
 */
package unnamed;

public abstract class FadeItem {
    public int alpha;
    public int x;
    public int y;
    public int state;
    public int fadeInTime;
    public int fadeOutTime;
    int timer;

    public FadeItem(int fadeInTime, int fadeOutTime) {
        super();
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
    }

    public abstract void load();

    public abstract void unload();

    public abstract FadeItem copy();

    public int getTimer() {
        return this.timer;
    }

    public void init(int state) {
        this.state = -1;
        this.setState(state);
    }

    public abstract void paint(Painter g, int x, int y);

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Fades start from the current alpha: entering state 1 with alpha 128 and fadeInTime 500 gives
     * a timer of about 251, so the fade resumes rather than restarting. Other values are stored
     * without touching timer or alpha.
     */
    public void setState(int state) {
        switch(state) {
            case 0: {
                this.timer = 0;
                this.alpha = 255;
                break;
            }
            case 1: {
                this.timer = Geometry.round(this.alpha / 255.0 * this.fadeInTime);
                break;
            }
            case 2: {
                this.timer = Geometry.round((255 - this.alpha) / 255.0 * this.fadeOutTime);
                break;
            }
            case 3: {
                this.timer = 0;
                this.alpha = 0;
                break;
            }
        }

        this.state = state;
    }

    public void update(int frameTime) {
        switch(this.state) {
            case 1:
            case 2: {
                this.timer += frameTime;
                switch(this.state) {
                    case 1: {
                        this.timer = Math.min(this.fadeInTime, this.timer);
                        // A zero fade time reaches this branch at once, so the division below
                        // never divides by zero.
                        if(this.fadeInTime == this.timer) {
                            this.setState(0);
                        }
                        else {
                            this.alpha = this.timer * 255 / this.fadeInTime;
                        }

                        break;
                    }
                    case 2: {
                        this.timer = Math.min(this.fadeOutTime, this.timer);
                        if(this.fadeOutTime == this.timer) {
                            this.setState(3);
                        }
                        else {
                            this.alpha = (this.fadeOutTime - this.timer) * 255 / this.fadeOutTime;
                        }

                        break;
                    }
                }

                break;
            }
            case 0:
            case 3: {
                // In settled states the timer counts time spent there, readable through getTimer.
                this.timer += frameTime;
                break;
            }
        }
    }
}

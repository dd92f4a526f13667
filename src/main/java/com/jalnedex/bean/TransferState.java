/*
 * Mutable state of one transfer: an integer progress, name, source and target strings, and paused
 * and done flags, read and written through getters and setters.
 */
package com.jalnedex.bean;

public class TransferState {

    /**
     * Stored as given with no range check, so callers decide its scale.
     */
    private int progress;
    private String name;
    /**
     * paused and done are independent flags; nothing here stops both from being true at once.
     */
    private boolean paused;
    private String source;
    private boolean done;
    private String target;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public int getProgress() {
        return progress;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}

package jg.io;

public interface HttpTransaction$Callback {
    void onComplete(HttpTransaction transaction);
}

/*
 * Adapts an RxJava Observer to two callbacks. Each emitted value goes to onLoadSuccess, while an
 * error is printed and then reported through the argument-less onLoadError. Subscription and
 * completion are ignored, so the disposable is never kept.
 */
package obdanex.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one picture load: the loaded value, or an error.
 */
public abstract class ResponseHandler<T> implements Observer<T> {

    public abstract void onLoadError();

    public abstract void onLoadSuccess(T result);

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(T result) {
        onLoadSuccess(result);
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        onLoadError();
    }

    @Override
    public void onComplete() {
    }
}

// Replacement for xldutils' ResultDataSubscriber, written from the app's call sites.
package cn.sinata.xldutils.rxutils;

import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import cn.sinata.xldutils.application.BaseApplication;
import cn.sinata.xldutils.data.ResultData;
import io.reactivex.subscribers.DisposableSubscriber;
import retrofit2.HttpException;

/**
 * Code 0 goes to onSuccess(msg, data); any other code to onError(code, msg). A failed call (no
 * connection, bad JSON, HTTP error) goes to onError with a readable message. The subscription is
 * added to the helper's disposables, so it ends when the screen is destroyed.
 */
public class ResultDataSubscriber<T> extends DisposableSubscriber<ResultData<? extends T>> {
    private final RequestHelper helper;

    public ResultDataSubscriber(RequestHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onStart() {
        helper.getDisposables().add(this);
        super.onStart();
    }

    @Override
    public void onNext(ResultData<? extends T> result) {
        String msg = result.getMsg() == null ? "" : result.getMsg();
        if (result.getCode() == 0) onSuccess(msg, result.getData());
        else onError(result.getCode(), msg);
    }

    @Override
    public void onError(Throwable e) {
        helper.getDisposables().delete(this);
        e.printStackTrace();
        if (e instanceof ResultException) onError(((ResultException) e).getCode(), String.valueOf(e.getMessage()));
        else if (e instanceof HttpException) onError(((HttpException) e).code(), "服务器错误(" + ((HttpException) e).code() + ")");
        else if (e instanceof JsonParseException || e instanceof MalformedJsonException) onError(-2, "数据解析失败");
        else if (e instanceof IOException) onError(-1, "网络连接失败，请检查网络");
        else onError(-1, e.getMessage() == null ? "请求失败" : e.getMessage());
    }

    @Override
    public void onComplete() {
        helper.getDisposables().delete(this);
    }

    public void onSuccess(String msg, T data) {
    }

    public void onError(int code, String msg) {
        if (isShowToast() && msg != null && !msg.isEmpty())
            Toast.makeText(BaseApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isShowToast() {
        return true;
    }
}

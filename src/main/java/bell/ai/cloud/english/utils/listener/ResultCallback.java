package bell.ai.cloud.english.utils.listener;

/**
 * Single-method callback carrying one result of type T, so a lambda can implement it.
 */
public interface ResultCallback<T> {

    /**
     * 回调结果
     * @param t 结果对象
     */
    void callback(T t);
}

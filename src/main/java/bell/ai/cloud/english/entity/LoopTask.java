/*
 * Generic holder with one public field of request parameters; the constructor sets it, and callers
 * can reassign it.
 */
package bell.ai.cloud.english.entity;

/**
 * 用于 轮询获取的 请求参数
 */

public class LoopTask<T> {
    public T requestParams;

    public LoopTask(T requestParams) {
        this.requestParams = requestParams;
    }
}

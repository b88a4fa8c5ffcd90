/*
 * Contract for a presenter that is handed a view of type T and receives resume, pause and destroy
 * lifecycle calls.
 */
package bell.ai.cloud.english.base.mvp;

public interface BasePresenter<T> {

    void setView(T view);

    void resume();

    void pause();

    void destroy();

}

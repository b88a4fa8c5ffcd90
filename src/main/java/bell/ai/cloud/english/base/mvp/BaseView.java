/*
 * Minimal view contract for showing a dialog with a given message and hiding it again.
 */
package bell.ai.cloud.english.base.mvp;

public interface BaseView {

    void showDialog(String msg);

    void hideDialog();
}

/*
 * Finds an agreement entry by type in a document response and turns an entry into a small
 * clickable label. The label shows the entry name inside 《》. When the network check passes, a
 * click opens WebActivity with the entry's name and content.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.ui.activity.WebActivity;

import java.util.List;

public class DocumentProtocolUtils {

    /**
     * 根据类型取得协议信息实体类
     */
    public static GetDocumentTask.ResponseParams.AgreementsBean getAgreementsBean(GetDocumentTask.ResponseParams documentResponse, String type) {
        // Returns null for a null response or for a null or empty agreement list. A null type also
        // ends in null, because equalsIgnoreCase(null) is false.
        if (documentResponse == null || documentResponse.getAgreements() == null || documentResponse.getAgreements().isEmpty())
            return null;
        List<GetDocumentTask.ResponseParams.AgreementsBean> agreementsBeans = documentResponse.getAgreements();
        for (GetDocumentTask.ResponseParams.AgreementsBean agreementsBean : agreementsBeans) {
            // The first entry whose type matches ignoring case wins, so later duplicates are never
            // returned. Each entry's type must be non-null here.
            if (agreementsBean.getType().equalsIgnoreCase(type))
                return agreementsBean;
        }
        return null;
    }

    public static TextView getTextView(Context context, GetDocumentTask.ResponseParams.AgreementsBean agreementsBean) {
        TextView textView = new android.widget.TextView(context);
        textView.setText("《" + agreementsBean.getName() + "》");
        // The colour is resolved from the application context, not from the context passed in. The
        // size 11 is in sp, the default unit for TextView.
        textView.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.document_text_color));
        textView.setTextSize(11);
        // -2 is LayoutParams.WRAP_CONTENT for both width and height.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.setOnClickListener(v -> {
            // A click is ignored when DeviceUtil.checkNetwork() returns false.
            if (!DeviceUtil.checkNetwork()) return;
            WebActivity.gotoPage(context, agreementsBean.getName(), agreementsBean.getContent());
        });
        return textView;
    }

}

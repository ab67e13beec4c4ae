// Stand-in for the app's API server (not the real one): the consultations' web pages.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * medicalHistory/view, which a report message in a chat opens in the web view: the stored
 * medical history medical_history_id of the doctor doctor_id as plain HTML.
 */
public class ConsultPages {

    private static final String[] FIELDS = {"title", "complaint", "past_history", "report"};

    static Routes.Route historyPage() {
        return new Routes.Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject h = api.store().find("medical_history", "id", Routes.text(params, "medical_history_id"));
                String doctor = Routes.text(params, "doctor_id");
                if (h == null || (!doctor.isEmpty() && h.has("doctor_id") && !doctor.equals(Routes.text(h, "doctor_id")))) {
                    return ApiStandIn.html("<html><body><p>病历不存在</p></body></html>");
                }
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
                for (String field : FIELDS) {
                    page.append("<p class=\"").append(field).append("\">")
                            .append(Routes.text(h, field).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                            .append("</p>");
                }
                return ApiStandIn.html(page.append("</body></html>").toString());
            }
        };
    }
}

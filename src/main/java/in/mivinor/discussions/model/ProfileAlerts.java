/*
 * Keeps the given Context and a SessionManagement built from it at construction. The other fields
 * keep their initial values, and no method reads any of the stored state.
 */
package in.mivinor.discussions.model;

import android.content.Context;
import android.widget.TextView;

import in.mivinor.utils.SessionManagement;

public class ProfileAlerts {
    private final String TAG=ProfileAlerts.class.getSimpleName();
    String univText="";
    Context context;
    private SessionManagement session;
    TextView predefinedText;
    public ProfileAlerts(Context context)
    {
        this.context=context;
        session=new SessionManagement(context);

    }
}

/*
 * Wraps the list found under the JSON key userProgress so Gson can map the whole response; the
 * list stays null when that key is absent.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProgressBase {


    @SerializedName("userProgress")
    @Expose
    private List<GreUserProgress> userProgress = null;

    public List<GreUserProgress> getUserProgress()
    {
        return userProgress;
    }

    public void setUserProgress(List<GreUserProgress> userProgress)
    {
        this.userProgress = userProgress;
    }

}

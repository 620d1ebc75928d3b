/*
 * Gson target for a response whose "greUsersResponses" array becomes the responses list. The list
 * stays null when the key is absent.
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreAnswerResponse {
    @SerializedName("greUsersResponses")
    List<GreUserResponse> responses;

    public void setResponses(List<GreUserResponse> responses) {
        this.responses = responses;
    }

    public List<GreUserResponse> getResponses() {
        return responses;
    }
}

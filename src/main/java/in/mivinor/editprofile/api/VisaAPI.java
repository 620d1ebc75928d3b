/*
 * Declares Retrofit calls to the visa-experiences endpoints. getVisaId fetches add.json. The three
 * POST methods send form-encoded fields for the experience whose id fills the {id} path segment.
 */
package in.mivinor.editprofile.api;

import in.mivinor.editprofile.model.VisaExperienceAdd;
import in.mivinor.editprofile.model.VisaExperienceResponse;
import in.mivinor.editprofile.model.VisaResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VisaAPI {
   @FormUrlEncoded
   @POST("visa-experiences/save-questions/{id}.json")
   Call<VisaExperienceResponse> addVisaQuestionAnswer(@Field("question") String answerQuestion, @Field("answer") String answerValue, @Path("id") int id);

   @GET("visa-experiences/add.json")
   Call<VisaExperienceAdd> getVisaId();

   /**
    * Each string is posted under the key in its annotation, whatever the parameter is called. The
    * Void type means no response body is read.
    */
   @FormUrlEncoded
   @POST("visa-experiences/edit/{id}.json")
   Call<Void> saveVisaDetails(
           @Path("id") int id,
           @Field("total_attempts") String attemptDate,
           @Field("finance") String financeDate,
           @Field("interview_duration") String durationDate,
           @Field("final_decision_date") String finalDecisionDate);


   /**
    * Shares its edit URL with saveVisaDetails. Each element of an array or list becomes its own
    * pair, so ids 3 and 7 post as documents[]=3&documents[]=7.
    */
   @FormUrlEncoded
   @POST("visa-experiences/edit/{id}.json")
   Call<VisaResponse> saveVisaDocs(
           @Path("id") int id,
           @Field("documents[]") ArrayList<Integer> docId,
           @Field("descriptionQuestions[]") String[] descriptionQuestions,
           @Field("descriptionAnswers[]") String[] descriptionAnswers,
           @Field("document_comments[]") String[] docComments);



}

/*
 * Declares Retrofit endpoints for listing course groups, searching universities by name and
 * fetching university course deadlines. Each method returns an unexecuted Call whose JSON body
 * becomes the named model class. The deadline methods share one path and differ only in their
 * query parameters.
 */
package in.mivinor.univdeadlines.api;

import in.mivinor.univdeadlines.model.CourseGroupBase;
import in.mivinor.univdeadlines.model.UniversityBase;
import in.mivinor.univdeadlines.model.UniversityDeadlineBase;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UniversityReviewAPI {

    @GET("/course-groups.json")
    Call<CourseGroupBase> getCourseGroup();

    @GET("/universities/search.json?")
    Call<UniversityBase> getUniversity(@Query("name") String name);

    @GET("/university-course-deadlines.json?")
    Call<UniversityDeadlineBase> getUniversityForDeadline(@Query("page") int page);

    @GET("/university-course-deadlines.json?")
    Call<UniversityDeadlineBase> getUniversityDeadline(@Query("course_group_id") int course_group_id);

    /**
     * Each parameter is a primitive int, so Retrofit always appends all four to the query string,
     * and none can be left out.
     */
    @GET("/university-course-deadlines.json?")
    Call<UniversityDeadlineBase> getFilterUniversityDeadline(
            @Query("university_id") int university_id,
            @Query("course_group_id") int course_group_id,
            @Query("deadline_type_id") int deadline_type_id,
            @Query("page") int page);


    @GET("/university-course-deadlines.json")
    Call<UniversityDeadlineBase> getUnderGradUniversityDeadLine();


}

package in.mivinor.editprofile.model;

/**
 * Reply of visa-experiences/save-questions/{id}.json. The caller only needs to know that the call
 * came back, so no field is read.
 */
public class VisaExperienceResponse {
}

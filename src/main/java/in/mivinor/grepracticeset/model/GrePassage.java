package in.mivinor.grepracticeset.model;

/**
 * The passage object of a question. Only its presence is checked; the question keeps the passage
 * id.
 */
public class GrePassage {
}

/*
 * Gson model that splits topics into two lists, keyed by the capitalised JSON names "Verbal" and
 * "Quant".
 */
package in.mivinor.grepracticeset.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GreSections {

    /**
     * Both lists start null and remain null when their key is absent from the JSON.
     */
    @SerializedName("Verbal")
    @Expose
    private List<Verbal> verbal = null;
    @SerializedName("Quant")
    @Expose
    private List<Quant> quant = null;

    public List<Verbal> getVerbal() {
        return verbal;
    }

    public void setVerbal(List<Verbal> verbal) {
        this.verbal = verbal;
    }

    public List<Quant> getQuant() {
        return quant;
    }

    public void setQuant(List<Quant> quant) {
        this.quant = quant;
    }
}

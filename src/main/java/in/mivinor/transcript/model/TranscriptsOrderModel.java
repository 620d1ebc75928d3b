/*
 * The constructor sets all seven fields and only getters follow, so an order's values cannot
 * change after it is built.
 */
package in.mivinor.transcript.model;

/**
 * One transcript mail order as listed under My Orders.
 */
public class TranscriptsOrderModel {
    private String fromAddress;
    private String toAddress;
    /**
     * The amount is kept as the given String and is not parsed as a number here.
     */
    private String amount;
    private String service;
    private String order_id;
    private String payment_status;
    private String shipment_label_url;

    /**
     * All seven parameters are Strings, so two arguments passed in the wrong order still compile,
     * and the wrong values end up in the wrong fields.
     */
    public TranscriptsOrderModel(String fromAddress, String toAddress, String amount, String service,
                                 String order_id, String payment_status, String shipment_label_url) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.amount = amount;
        this.service = service;
        this.order_id = order_id;
        this.payment_status = payment_status;
        this.shipment_label_url = shipment_label_url;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getAmount() {
        return amount;
    }

    public String getService() {
        return service;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getShipment_label_url() {
        return shipment_label_url;
    }
}

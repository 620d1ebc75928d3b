/*
 * Routes the loan, interest-event, address and transcript-mail requests to handlers, which read
 * form fields from the request and keep records in the shared in-memory tables of Backend.store().
 * Most handlers first call requireUser and then touch only records whose user_id matches that
 * user's id. myAddress and myOrder enforce this for addresses and orders. Failed validation is
 * answered with saved false, and addLoan also returns per-field errors. A missing or foreign
 * order, address or courier tariff instead throws Backend.Fail with 404. Every reply is wrapped by
 * Users.wrap under one key.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/**
 * Part of the stand-in for the app's REST server: the services (interest events, education loan
 * orders) and the transcript mail service (addresses, courier rates, orders and their payment page).
 */
final class Services {

    private Services() {
    }

    static void register() {
        route("POST", "behaviorData/add.json", Services::behaviorData);
        route("GET", "loanServiceOrders/view.json", Services::viewLoan);
        route("POST", "loanServiceOrders/add.json", Services::addLoan);
        route("GET", "addresses.json", r -> Users.wrap("addresses", addresses(r.requireUser(), null)));
        route("POST", "addresses/add.json", Services::addAddress);
        route("GET", "mail-service-orders/add.json", r -> Users.wrap("pickupAddresses", addresses(r.requireUser(), "1")));
        route("POST", "mail-service-orders/add.json", Services::addOrder);
        route("POST", "mail-service-orders/get-rates.json", Services::rates);
        route("GET", "mail-service-orders/listByUser.json", Services::listOrders);
        route("POST", "mail-service-orders/edit/{id}.json", Services::editOrder);
        route("GET", "mailServiceOrders/view/{id}.json", r -> Users.wrap("mailServiceOrder", order(myOrder(r))));
        route("GET", "mailServiceOrders/payMobile/{id}.json", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("paymentUrl", Backend.BASE_URL + "mailServiceOrders/payMobile/" + num(myOrder(r), "id") + "?source=mobile");
            return reply;
        });
        route("GET", "mailServiceOrders/payMobile/{id}", Services::payPage);
    }

    /** Records that the user showed interest in a service (event, data as JSON text). */
    private static Object behaviorData(Backend.Request r) {
        JsonObject reply = new JsonObject();
        boolean ok = !r.param("event", "").isEmpty();
        reply.addProperty("saved", ok);
        if (ok) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", r.user == null ? r.param("user_id", "") : str(r.user, "id"));
            row.addProperty("event", r.param("event"));
            row.addProperty("data", r.param("data", "{}"));
            row.addProperty("created_at", Store.now());
            reply.addProperty("id", num(Backend.store().insert("behavior_data", row), "id"));
        }
        return Users.wrap("behaviorData", reply);
    }

    // ---- education loan ----

    /** The user's latest loan order, or isEmpty "true" when there is none. */
    private static Object viewLoan(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject order = null;
        for (JsonObject o : Backend.store().all("loan_service_orders")) {
            if (num(o, "user_id") == num(me, "id")) order = o;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("isEmpty", order == null ? "true" : "false");
        // with no order, the same shape with empty fields
        if (order == null) order = new JsonObject();
        reply.addProperty("id", str(order, "id"));
        reply.addProperty("required_amount", str(order, "required_amount"));
        JsonObject coborrower = new JsonObject();
        for (String f : new String[]{"name", "relationship", "income", "city"}) coborrower.addProperty(f, str(order, "coborrower_" + f));
        reply.add("coborrower_details", coborrower);
        reply.addProperty("has_collateral", num(order, "has_collateral"));
        JsonObject collateral = new JsonObject();
        collateral.addProperty("type", str(order, "collateral_type"));
        collateral.addProperty("value", str(order, "collateral_value"));
        reply.add("collateral_details", collateral);
        reply.addProperty("created_at", str(order, "created_at"));
        reply.add("user", pick(me, "id", "name", "email", "phone"));
        return Users.wrap("loanServiceOrder", reply);
    }

    /** Stores a loan request: an amount of 100000 or more and the co-borrower's details are required. */
    private static Object addLoan(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject errors = new JsonObject();
        if (amount(r.param("required_amount")) < 100000) errors.addProperty("required_amount", "The amount should be greater than 100000");
        if (amount(r.param("coborrower_income")) < 100000) errors.addProperty("coborrower_income", "The amount should be greater than 100000");
        for (String f : new String[]{"coborrower_name", "coborrower_relationship", "coborrower_city"}) {
            if (r.param(f, "").trim().isEmpty()) errors.addProperty(f, "Required field");
        }
        boolean collateral = "1".equals(r.param("has_collateral"));
        if (collateral && r.param("collateral_value", "").trim().isEmpty()) errors.addProperty("collateral_value", "Required field");
        JsonObject order = new JsonObject();
        if (errors.size() > 0) {
            order.addProperty("saved", false);
            order.add("errors", errors);
            return Users.wrap("loanServiceOrder", order);
        }
        order.addProperty("user_id", num(me, "id"));
        for (String f : new String[]{"required_amount", "coborrower_name", "coborrower_income", "coborrower_relationship", "coborrower_city"}) {
            order.addProperty(f, r.param(f).trim());
        }
        order.addProperty("has_collateral", collateral ? 1 : 0);
        order.addProperty("collateral_type", collateral ? r.param("collateral_type", "") : "");
        order.addProperty("collateral_value", collateral ? r.param("collateral_value", "") : "");
        order.addProperty("created_at", Store.now());
        JsonObject reply = Backend.store().insert("loan_service_orders", order).deepCopy();
        reply.addProperty("saved", true);
        return Users.wrap("loanServiceOrder", reply);
    }

    /** A form field that carries a JSON object; an empty object when it does not parse as one. */
    private static JsonObject object(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static long amount(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- addresses ----

    /** The user's addresses (entity_type 1 pickup, 2 delivery), or only those of one type. */
    private static JsonArray addresses(JsonObject me, String entityType) {
        JsonArray list = new JsonArray();
        for (JsonObject a : Backend.store().all("addresses")) {
            if (num(a, "user_id") == num(me, "id") && (entityType == null || str(a, "entity_type").equals(entityType))) list.add(address(a));
        }
        return list;
    }

    /** An address with its line object and its city (with region and country). */
    private static JsonObject address(JsonObject a) {
        JsonObject address = a.deepCopy();
        address.add("city", Places.city(Backend.store().byId("cities", num(a, "city_id"))));
        return address;
    }

    /**
     * Stores a pickup (type=user, entity_type 1) or delivery (entity_type 2) address; it needs a
     * known city, a first line and a postal code, and a delivery address a recipient.
     */
    private static Object addAddress(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject reply = new JsonObject();
        JsonObject lines = object(r.param("address", "{}"));
        String entityType = r.param("entity_type", "1");
        boolean ok = Backend.store().byId("cities", (int) amount(r.param("city_id"))) != null
                && !str(lines, "line1").trim().isEmpty() && !r.param("postal_code", "").trim().isEmpty()
                && (entityType.equals("1") || !r.param("person_name", "").trim().isEmpty());
        reply.addProperty("saved", ok);
        if (!ok) return Users.wrap("address", reply);
        JsonObject a = new JsonObject();
        a.addProperty("user_id", num(me, "id"));
        a.addProperty("entity_type", entityType);
        a.add("address", lines);
        a.addProperty("postal_code", r.param("postal_code").trim());
        a.addProperty("city_id", (int) amount(r.param("city_id")));
        for (String f : new String[]{"person_name", "company_name", "phone"}) a.addProperty(f, r.param(f, ""));
        a.addProperty("created_at", Store.now());
        reply.addProperty("id", num(Backend.store().insert("addresses", a), "id"));
        return Users.wrap("address", reply);
    }

    private static JsonObject myAddress(JsonObject me, String id) {
        JsonObject a = Backend.store().find("addresses", "id", id);
        return a != null && num(a, "user_id") == num(me, "id") ? a : null;
    }

    // ---- transcript orders ----

    /**
     * Courier rates from the pickup address to the delivery address: the rates of the delivery
     * country (courier_rates), plus the surcharge when the pickup city is not served from a metro
     * (courier_metros); a Prodigy rate of 0 is not offered.
     */
    private static Object rates(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject from = myAddress(me, r.param("pickup_address_id"));
        JsonObject to = myAddress(me, r.param("delivery_address_id"));
        if (from == null || to == null) throw new Backend.Fail(404, "No such address");
        JsonObject fromCity = Places.city(Backend.store().byId("cities", num(from, "city_id")));
        JsonObject toCity = Places.city(Backend.store().byId("cities", num(to, "city_id")));
        String country = str(toCity.getAsJsonObject("region"), "country_id");
        JsonObject tariff = Backend.store().find("courier_rates", "country_id", country);
        if (tariff == null) throw new Backend.Fail(404, "No courier to that country");
        boolean upCountry = Backend.store().find("courier_metros", "city_id", str(from, "city_id")) == null;
        int surcharge = upCountry ? num(tariff, "upcountry_surcharge") : 0;
        JsonObject rates = new JsonObject();
        int services = 0;
        for (String courier : new String[]{"fedex", "dhl"}) {
            JsonObject c = new JsonObject();
            int rate = num(tariff, courier);
            int prodigy = num(tariff, courier + "_prodigy");
            c.addProperty("rate", rate > 0 ? rate + surcharge : 0);
            c.addProperty("is_upCountry", upCountry);
            c.addProperty("prodigy", prodigy > 0 ? prodigy + surcharge : 0);
            services += (rate > 0 ? 1 : 0) + (prodigy > 0 ? 1 : 0);
            rates.add(courier, c);
        }
        rates.addProperty("usa", country.equals("1"));
        rates.addProperty("source", str(fromCity, "name"));
        rates.addProperty("destination", str(toCity, "name"));
        rates.addProperty("total_services", services);
        return Users.wrap("rates", rates);
    }

    /** Places an unpaid order from the user's pickup address to a delivery address of theirs. */
    private static Object addOrder(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject reply = new JsonObject();
        JsonObject details = object(r.param("details", "{}"));
        boolean ok = myAddress(me, r.param("pickup_address_id")) != null && myAddress(me, r.param("delivery_address_id")) != null
                && amount(r.param("amount")) > 0 && !str(details, "service").isEmpty();
        reply.addProperty("saved", ok);
        if (!ok) return Users.wrap("mailServiceOrder", reply);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", num(me, "id"));
        o.addProperty("pickup_address_id", (int) amount(r.param("pickup_address_id")));
        o.addProperty("delivery_address_id", (int) amount(r.param("delivery_address_id")));
        o.addProperty("amount", (int) amount(r.param("amount")));
        o.addProperty("payment_status", false);
        o.add("details", details);
        o.addProperty("created_at", Store.now());
        Backend.store().insert("mail_service_orders", o);
        o.addProperty("order_number", String.format("MS%05d", num(o, "id")));
        reply.addProperty("id", num(o, "id"));
        reply.add("details", details);
        return Users.wrap("mailServiceOrder", reply);
    }

    /** The user's orders, newest first. */
    private static Object listOrders(Backend.Request r) {
        JsonObject me = r.requireUser();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : Backend.store().all("mail_service_orders")) {
            if (num(o, "user_id") == num(me, "id")) mine.add(order(o));
        }
        Collections.reverse(mine);
        return Users.wrap("mailServiceOrders", Store.array(mine));
    }

    /** Changes the support fields of one of the user's orders (a request for help). */
    private static Object editOrder(Backend.Request r) {
        JsonObject o = myOrder(r);
        JsonObject reply = new JsonObject();
        boolean ok = !r.param("support_message", "").trim().isEmpty() || !r.param("support_type", "").isEmpty();
        if (ok) {
            for (String f : new String[]{"support_status", "support_type", "support_message"}) {
                if (r.param(f) != null) o.addProperty(f, r.param(f));
            }
            o.addProperty("modified_at", Store.now());
        }
        reply.addProperty("saved", ok);
        return Users.wrap("mailServiceOrder", reply);
    }

    /** The payment page is not rebuilt: it answers that the order is not paid, which stays unpaid. */
    private static Object payPage(Backend.Request r) {
        JsonObject reply = pick(myOrder(r), "id", "order_number", "amount", "payment_status", "details");
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("message", "The payment was not completed.");
        errors.add(error);
        reply.add("errors", errors);
        return Users.wrap("mailServiceOrder", reply);
    }

    private static JsonObject myOrder(Backend.Request r) {
        JsonObject me = r.requireUser();
        JsonObject o = Backend.store().find("mail_service_orders", "id", r.path("id"));
        if (o == null || num(o, "user_id") != num(me, "id")) throw new Backend.Fail(404, "No such order");
        return o;
    }

    /** An order with its user and both addresses, as the review screen and the order list read it. */
    private static JsonObject order(JsonObject o) {
        JsonObject order = o.deepCopy();
        order.add("user", pick(Backend.store().byId("users", num(o, "user_id")), "id", "name", "email"));
        order.add("pickup_address", address(Backend.store().byId("addresses", num(o, "pickup_address_id"))));
        order.add("delivery_address", address(Backend.store().byId("addresses", num(o, "delivery_address_id"))));
        return order;
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static backend.Backend.route;
import static backend.Store.num;
import static backend.Store.pick;
import static backend.Store.str;

/** Part of the stand-in for the app's REST server: countries and the city search. */
final class Places {

    private Places() {
    }

    static void register() {
        route("GET", "countries.json", Places::countries);
        route("GET", "cities/search.json", Places::searchCities);
    }

    /** Every country, or with destination=true only those students go to; with its university count. */
    private static Object countries(Backend.Request r) {
        boolean destinations = "true".equals(r.param("destination"));
        JsonArray list = new JsonArray();
        for (JsonObject c : Backend.store().all("countries")) {
            if (destinations && !c.get("destination").getAsBoolean()) continue;
            JsonObject country = c.deepCopy();
            int universities = 0;
            for (JsonObject u : Backend.store().all("universities")) {
                if (num(Backend.store().byId("regions", num(u, "region_id")), "country_id") == num(c, "id")) universities++;
            }
            country.addProperty("total_universities", universities);
            list.add(country);
        }
        return Users.wrap("countries", list);
    }

    /** Cities whose name starts with the term (any case), optionally within country_id=1,3. */
    private static Object searchCities(Backend.Request r) {
        String term = r.param("name", "").trim().toLowerCase();
        List<String> countryIds = r.param("country_id") == null ? null : Arrays.asList(r.param("country_id").split(","));
        JsonArray list = new JsonArray();
        for (JsonObject c : Backend.store().all("cities")) {
            JsonObject city = city(c);
            String countryId = str(city.getAsJsonObject("region"), "country_id");
            if (str(c, "name").toLowerCase().startsWith(term) && (countryIds == null || countryIds.contains(countryId))) {
                list.add(city);
            }
        }
        return Users.wrap("cities", list);
    }

    /** A city with its region and the region's country, as the app's city lists read it. */
    static JsonObject city(JsonObject c) {
        JsonObject city = c.deepCopy();
        city.add("region", region(num(c, "region_id")));
        return city;
    }

    /** A region with its country. */
    static JsonObject region(int id) {
        JsonObject region = pick(Backend.store().byId("regions", id), "id", "name", "abbreviation", "country_id");
        region.add("country", pick(Backend.store().byId("countries", num(region, "country_id")), "id", "name", "abbreviation"));
        return region;
    }
}

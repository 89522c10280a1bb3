/*
 * Keeps each test's platform data as a map from entity name to a list of field maps, which tests
 * edit freely. load writes the whole map as JSON into MemoryStore, which the endpoints read, so
 * nothing reaches them until load runs. standardData runs before each test, and tests call it
 * again mid-test to undo an edit.
 */
package kd.mmc.mrp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.stub.MemoryStore;

/**
 * The host's data that each test changes before it calls an endpoint: scheme 901 (id 50) of org
 * 100000 with assessment on, whose finished calc log 70 links finished assessment log 80, the
 * entries record 90 of that log, and user 1 granted SUPPLYASS (11) and RECALCASS (12).
 */
abstract class StoreFixture {
    static final long ORG = 100000L;
    /**
     * Entity name to list of records, except "context", which holds one record that gives the
     * current user and org.
     */
    Map<String, Object> data;

    @BeforeEach
    void standardData() {
        data = new HashMap<>();
        data.put("context", record("userId", 1, "orgId", ORG));
        add("apps", "id", "APP1", "number", "mps");
        add("perm_permitem", "id", 11, "number", "SUPPLYASS");
        add("perm_permitem", "id", 12, "number", "RECALCASS");
        // Grant order matters: index 0 holds perm item 11 and index 1 holds item 12, and tests
        // remove grants by index.
        add("grants", "userId", 1, "orgId", ORG, "appId", "APP1", "formId", "mps_planworkbench", "permItemId", 11);
        add("grants", "userId", 1, "orgId", ORG, "appId", "APP1", "formId", "mps_planworkbench", "permItemId", 12);
        add("bos_org", "id", ORG, "number", "ORG1", "name", "Org One");
        add("mps_planprogram", "id", 50, "number", "901", "createorg", ORG, "issupply_assessment", true,
                "supply_assplan", 5, "supply_assbiz", 6);
        add("mps_plancaculate_log", "id", 70, "plangram", 50, "calculatestatus", "A",
                "startdate", "2026-12-01 08:00:00", "supply_asslog", 80);
        add("mrp_assmaterial_log", "id", 80, "number", "ASS-80", "calculatestatus", "A");
        // The entry list starts empty; entry appends to it.
        add("mrp_mpssupplyass", "id", 90, "runlog", 80, "entryentity", new ArrayList<>());
    }

    /**
     * Fields alternate name and value, and insertion order is kept. An odd count ends in an
     * ArrayIndexOutOfBoundsException at fields[i + 1].
     */
    static Map<String, Object> record(Object... fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return record;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String entity) {
        // Creates the list on first use, so add works for entities that the standard data lacks.
        return (List<Map<String, Object>>) data.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    void add(String entity, Object... fields) {
        list(entity).add(record(fields));
    }

    Map<String, Object> first(String entity) {
        return list(entity).get(0);
    }

    /** An entry of record 90 under org 100000; days are [[seq,demand,supply,shortage],...] from 2027-01-04. */
    @SuppressWarnings("unchecked")
    void entry(long id, long product, long material, String attr, String days) {
        ((List<Object>) first("mrp_mpssupplyass").get("entryentity")).add(record("id", id, "product", product,
                "prequireorg", ORG, "material", material, "requireorg", ORG, "materialattr", attr,
                "dailydata_tag", "{\"start\":\"2027-01-04\",\"days\":" + days + "}"));
    }

    /**
     * Passes the message as the failure text, so a wrong code or text shows the whole message.
     */
    static void assertFail(String code, String text, CustomApiResult<?> result) {
        assertEquals(code, result.getErrorCode());
        assertFalse(result.getStatus());
        assertTrue(result.getMessage().contains(text), result.getMessage());
    }

    void load() throws Exception {
        MemoryStore.load(new ObjectMapper().writeValueAsString(data));
    }
}

/*
 * Stand-in for the Quickbase-style XML API server that the app calls (a hosted service that
 * can't be had here). A small in-memory server on the JDK's HttpServer, bound to loopback: it
 * reads users, tables, fields and records from a data file (stubs/quickbase-data.xml), and
 * serves API_Authenticate, API_DoQuery, API_AddRecord and API_EditRecord, changing its records
 * as the calls ask. Nothing is written back to the file.
 *
 * Run: java -cp target/classes quickbase.QuickbaseServer PORT stubs/quickbase-data.xml
 */
package quickbase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuickbaseServer {

    private static final String RECORD_ID = "3";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-uuuu");
    private static final Pattern TERM = Pattern.compile("\\{'(\\d+)'\\.([A-Z]+)\\.'(.*?)'\\}");

    /** A field; a lookup field takes field source of the record of table whose id is in field ref. */
    private static class Field {
        String label;
        String ref;
        String table;
        String source;
    }

    private static class Record {
        final int rid;
        int updateId = 1;
        final Map<String, String> values = new HashMap<>();

        Record(int rid) {
            this.rid = rid;
        }
    }

    private static class Table {
        final Map<String, Field> fields = new LinkedHashMap<>();
        final TreeMap<Integer, Record> records = new TreeMap<>();
    }

    /** An answer with a non-zero error code. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Table> tables = new HashMap<>();
    private final Set<String> tickets = new HashSet<>();
    private final HttpServer server;

    /** Loads the data file and binds to the loopback port (0 takes a free one). */
    public QuickbaseServer(int port, String dataFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(dataFile)).getDocumentElement();
        for (Element user : children(root, "user")) {
            passwords.put(user.getAttribute("name"), user.getAttribute("password"));
        }
        for (Element tableElement : children(root, "table")) {
            Table table = new Table();
            for (Element fieldElement : children(tableElement, "field")) {
                Field field = new Field();
                field.label = fieldElement.getAttribute("label");
                field.ref = fieldElement.getAttribute("ref");
                field.table = fieldElement.getAttribute("table");
                field.source = fieldElement.getAttribute("source");
                table.fields.put(fieldElement.getAttribute("fid"), field);
            }
            for (Element recordElement : children(tableElement, "record")) {
                Record record = new Record(Integer.parseInt(recordElement.getAttribute("rid")));
                for (Element value : children(recordElement, "f")) {
                    record.values.put(value.getAttribute("fid"), value.getTextContent());
                }
                table.records.put(record.rid, record);
            }
            tables.put(tableElement.getAttribute("dbid"), table);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/db/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        QuickbaseServer server = new QuickbaseServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("Quickbase stand-in on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The stored values of a record by field id, or null; for tests that check what a call wrote. */
    public synchronized Map<String, String> getRecord(String dbid, int rid) {
        Record record = tables.get(dbid).records.get(rid);
        return record == null ? null : new HashMap<>(record.values);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The action is read only from the QUICKBASE-ACTION header. Quickbase also accepts it as
        // the a= parameter of the URL, which this stub ignores, so a request naming its action
        // only there is not understood.
        String action = exchange.getRequestHeaders().getFirst("QUICKBASE-ACTION");
        String dbid = exchange.getRequestURI().getPath().substring("/db/".length());
        byte[] body = call(action, dbid, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one call, as the HTTP handler does; tests also call it in-process. */
    public synchronized String call(String action, String dbid, String requestXml) {
        String answer = "";
        int code = 0;
        String text = "No error";
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(requestXml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            answer = answer(action, dbid, request);
        } catch (ApiError e) {
            code = e.code;
            text = e.getMessage();
        } catch (Exception e) {
            code = 2;
            text = "Invalid input: " + e.getMessage();
        }
        return "<?xml version=\"1.0\" ?>\n<qdbapi><action>" + escape(action) + "</action><errcode>" + code
                + "</errcode><errtext>" + escape(text) + "</errtext>" + answer + "</qdbapi>";
    }

    private String answer(String action, String dbid, Element request) throws ApiError {
        if ("API_Authenticate".equals(action)) {
            String password = passwords.get(text(request, "username"));
            if (password == null || !password.equals(text(request, "password"))) {
                throw new ApiError(20, "Unknown username/password");
            }
            String ticket = UUID.randomUUID().toString();
            // Tickets here never expire and are never removed. Quickbase tickets last a limited
            // number of hours, which API_Authenticate takes as its hours parameter.
            tickets.add(ticket);
            return "<ticket>" + ticket + "</ticket>";
        }
        if (!tickets.contains(text(request, "ticket"))) {
            throw new ApiError(4, "User not authorized: invalid ticket");
        }
        Table table = tables.get(dbid);
        if (table == null) {
            throw new ApiError(2, "Invalid input: no table " + dbid);
        }
        if ("API_DoQuery".equals(action)) {
            return doQuery(table, text(request, "query"), text(request, "clist"));
        } else if ("API_AddRecord".equals(action)) {
            Record record = new Record(table.records.isEmpty() ? 1 : table.records.lastKey() + 1);
            setFields(record, request);
            table.records.put(record.rid, record);
            return "<rid>" + record.rid + "</rid><update_id>" + record.updateId + "</update_id>";
        } else if ("API_EditRecord".equals(action)) {
            Record record = table.records.get(Integer.valueOf(text(request, "rid")));
            if (record == null) {
                throw new ApiError(30, "No such record");
            }
            String updateId = text(request, "update_id");
            if (updateId != null && !updateId.equals(String.valueOf(record.updateId))) {
                throw new ApiError(35, "The record was changed since update_id " + updateId);
            }
            int changed = setFields(record, request);
            record.updateId++;
            return "<rid>" + record.rid + "</rid><num_fields_changed>" + changed
                    + "</num_fields_changed><update_id>" + record.updateId + "</update_id>";
        }
        throw new ApiError(1, "Unknown action " + action);
    }

    private String doQuery(Table table, String query, String clist) throws ApiError {
        Predicate<Record> match = query == null || query.isEmpty() ? r -> true : new QueryParser(table, query).parse();
        String[] fids = clist == null ? table.fields.keySet().toArray(new String[0]) : clist.split("\\.");
        StringBuilder out = new StringBuilder();
        for (Record record : table.records.values()) {
            if (!match.test(record)) {
                continue;
            }
            out.append("<record>");
            for (String fid : fids) {
                Field field = table.fields.get(fid);
                if (field != null) {
                    String name = field.label.toLowerCase().replaceAll("[^a-z0-9]", "_");
                    out.append('<').append(name).append('>').append(escape(value(table, record, fid)))
                            .append("</").append(name).append('>');
                }
            }
            out.append("<update_id>").append(record.updateId).append("</update_id></record>");
        }
        return out.toString();
    }

    /** A field's value as read: the record id for field 3, computed for a lookup field. */
    private String value(Table table, Record record, String fid) {
        if (RECORD_ID.equals(fid)) {
            return String.valueOf(record.rid);
        }
        Field field = table.fields.get(fid);
        if (field != null && !field.ref.isEmpty()) {
            Table target = tables.get(field.table);
            Record linked;
            try {
                linked = target.records.get(Integer.valueOf(value(table, record, field.ref)));
            } catch (NumberFormatException e) {
                linked = null;
            }
            return linked == null ? "" : value(target, linked, field.source);
        }
        return record.values.getOrDefault(fid, "");
    }

    private int setFields(Record record, Element request) {
        NodeList fields = request.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            record.values.put(field.getAttribute("fid"), field.getTextContent());
        }
        return fields.getLength();
    }

    /** Terms {'fid'.OP.'value'} joined by AND and OR (AND binds first), with parentheses. */
    private class QueryParser {
        private final Table table;
        private final String query;
        private int pos;

        QueryParser(Table table, String query) {
            this.table = table;
            this.query = query.trim();
        }

        Predicate<Record> parse() throws ApiError {
            Predicate<Record> predicate = or();
            if (pos != query.length()) {
                throw new ApiError(2, "Invalid query at " + query.substring(pos));
            }
            return predicate;
        }

        private Predicate<Record> or() throws ApiError {
            Predicate<Record> predicate = and();
            while (skip("OR")) {
                predicate = predicate.or(and());
            }
            return predicate;
        }

        private Predicate<Record> and() throws ApiError {
            Predicate<Record> predicate = term();
            while (skip("AND")) {
                predicate = predicate.and(term());
            }
            return predicate;
        }

        private Predicate<Record> term() throws ApiError {
            if (skip("(")) {
                Predicate<Record> inner = or();
                if (!skip(")")) {
                    throw new ApiError(2, "Invalid query: ) expected in " + query);
                }
                return inner;
            }
            Matcher term = TERM.matcher(query).region(pos, query.length());
            if (!term.lookingAt()) {
                throw new ApiError(2, "Invalid query at " + query.substring(pos));
            }
            pos = term.end();
            String fid = term.group(1);
            String operand = term.group(3);
            if ("EX".equals(term.group(2))) {
                return r -> value(table, r, fid).equalsIgnoreCase(operand);
            } else if ("AF".equals(term.group(2))) {
                LocalDate after = date(operand);
                if (after == null) {
                    throw new ApiError(2, "Invalid date " + operand);
                }
                return r -> {
                    LocalDate date = date(value(table, r, fid));
                    return date != null && date.isAfter(after);
                };
            }
            // Only EX and AF are understood here. Quickbase's query language has more operators,
            // such as CT and BF, which this stub refuses with error 2.
            throw new ApiError(2, "Unknown operator " + term.group(2));
        }

        private boolean skip(String token) {
            while (pos < query.length() && Character.isWhitespace(query.charAt(pos))) {
                pos++;
            }
            if (query.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }
    }

    /** A date as MM-dd-yyyy or MM/dd/yyyy, or null. */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.replace('/', '-'), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static Iterable<Element> children(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

// A small stand-in for the app's backend: it serves the paths the app calls under /ANDR_SIM2G/
// and computes every answer from its seed data (stubs/backend/seed.txt) and what the app sends.
// JDK only. Run: java stubs/backend/BackendServer.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    static final String PREFIX = "/ANDR_SIM2G/";
    static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("country", "code,name".split(","));
        FIELDS.put("group", "code,label".split(","));
        FIELDS.put("user", "code,username,password,nom,fonction,nat,groupe,marche,active,profil,tel,sexe,naiss,datecre".split(","));
        FIELDS.put("market", "code,label,nat,type,period,lat,lng,city,goods".split(","));
        FIELDS.put("product", "code,fr,en".split(","));
        FIELDS.put("subproduct", "code,parent,fr,en".split(","));
        FIELDS.put("animaltype", "code,fr,en".split(","));
        FIELDS.put("breed", "code,parent,fr,en".split(","));
        FIELDS.put("unit", "code,label,en,nats".split(","));
        FIELDS.put("currency", "code,label".split(","));
        FIELDS.put("alert", "code,label".split(","));
        FIELDS.put("speciality", "code,label".split(","));
        FIELDS.put("association", "code,label".split(","));
        FIELDS.put("actor", "code,nom,prenom,nat,email,tel,tel2,tel3,assoc,sexe,specs,alerts,oper,type,coordx,coordy".split(","));
        FIELDS.put("offer", "code,operation,type,ref,libelle,qte,prix,actor,oper,unit,devise,dateoffre,datecoll,valide,conclu,coordx,coordy,photo,montant,clause,commentaire".split(","));
        FIELDS.put("presentation", "code,city,date,market,breed,presented,sold,exportpied,exportvoiture,collector,oper,valide,rejet,commentaire".split(","));
        FIELDS.put("price", "ref,price,currency".split(","));
    }

    /** One data row; a missing field reads as "". */
    static class Row extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    private final HttpServer server;
    private final Path seedPath;
    private final Map<String, List<Row>> db = new HashMap<>();
    private final Map<String, Integer> lastCode = new HashMap<>();

    private BackendServer(int port, Path seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::serve);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        String p = System.getProperty("backend.seed");
        return new BackendServer(port, Paths.get(p != null ? p : "stubs/backend/seed.txt"));
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the seed data, dropping every change made since. */
    public synchronized void reset() throws IOException {
        db.clear();
        lastCode.clear();
        for (String t : FIELDS.keySet()) db.put(t, new ArrayList<>());
        for (String line : Files.readAllLines(seedPath, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            String[] names = FIELDS.get(parts[0].trim());
            if (names == null) throw new IOException("unknown table in seed: " + line);
            Row r = new Row();
            for (int i = 0; i < names.length; i++) {
                String v = i + 1 < parts.length ? parts[i + 1].trim() : "";
                r.put(names[i], v.equals("TODAY") ? today() : v);
            }
            for (String flag : new String[]{"valide", "conclu", "rejet"})
                if (r.containsKey(flag) && r.get(flag).isEmpty()) r.put(flag, " ");
            db.get(parts[0].trim()).add(r);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        String login = "";
        for (Row u : s.t("user"))
            if (u.get("groupe").equals("SUT") && u.get("active").equals("1")) {
                login = u.get("username") + " / " + u.get("password");
                break;
            }
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + PREFIX + ", seed login " + login);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            List<Map<String, String>> out;
            synchronized (this) {
                out = answer(name, p);
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] b = toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String toJson(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, e.getKey());
                sb.append(':');
                quote(sb, e.getValue());
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    // ---------------------------------------------------------------- helpers

    static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    List<Row> t(String table) {
        return db.get(table);
    }

    Row find(String table, String code) {
        if (code == null) return null;
        for (Row r : t(table)) if (r.get("code").equalsIgnoreCase(code.trim())) return r;
        return null;
    }

    String label(String table, String code, String field) {
        Row r = find(table, code);
        return r == null ? code : r.get(field);
    }

    /** prefix + one more than the highest number in use, so deleted codes are not handed out again. */
    String newCode(String table, String prefix) {
        int n = lastCode.getOrDefault(prefix, 0);
        for (Row r : t(table)) {
            String c = r.get("code");
            if (c.startsWith(prefix) && c.substring(prefix.length()).matches("\\d+"))
                n = Math.max(n, Integer.parseInt(c.substring(prefix.length())));
        }
        lastCode.put(prefix, n + 1);
        return String.format("%s%03d", prefix, n + 1);
    }

    /** Keys ch1..chN from the values given in order. */
    static Map<String, String> ch(String... v) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < v.length; i++) m.put("ch" + (i + 1), v[i] == null ? "" : v[i]);
        return m;
    }

    /** Keys ch1..ch(length-1) from c[1..]; c[0] is unused. */
    static Map<String, String> chArr(String[] c) {
        return ch(Arrays.copyOfRange(c, 1, c.length));
    }

    static String[] blank(int n) {
        String[] c = new String[n + 1];
        Arrays.fill(c, "");
        return c;
    }

    static List<Map<String, String>> one(String... v) {
        List<Map<String, String>> l = new ArrayList<>();
        l.add(ch(v));
        return l;
    }

    static List<Map<String, String>> ok() {
        return one("SUCCESS");
    }

    static List<Map<String, String>> fail() {
        return one("ECHEC");
    }

    static boolean isNumber(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.')) >= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static boolean isCount(String s) {
        return s != null && s.trim().matches("\\d+");
    }

    static String whole(String s) {
        return String.valueOf(Math.round(Double.parseDouble(s.trim().replace(',', '.'))));
    }

    static String arg(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static List<Map<String, String>> codes(List<Row> rows, String... fields) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row r : rows) {
            String[] v = new String[fields.length];
            for (int i = 0; i < fields.length; i++) v[i] = r.get(fields[i]);
            out.add(ch(v));
        }
        return out;
    }

    static List<Row> children(List<Row> rows, String parent) {
        List<Row> out = new ArrayList<>();
        for (Row r : rows) if (r.get("parent").equalsIgnoreCase(parent.trim())) out.add(r);
        return out;
    }

    // ---------------------------------------------------------------- dispatch

    List<Map<String, String>> answer(String name, Map<String, String> p) {
        switch (name) {
            case "LoginServlet": return login(p);
            case "registerServlet": return register(p);
            case "calculServlet": return calcul();
            case "mapServlet": return map();
            case "groupeServlet": return codes(t("group"), "code", "label");
            case "Offer": return offer(p);
            case "ListeOfferSerlet": return offers(null);
            case "ListeOfferASerlet": return offers("VIV");
            case "ListeOfferBSerlet": return offers("ANI");
            case "ListeOfferSerletDay": return offers("DAY");
            case "valideServlet": return valide(p);
            case "motifOffreServlet": return modifOffre(p);
            case "concluServlet": return conclu(p);
            case "suppOffreServlet": return t("offer").remove(find("offer", arg(p, "collId"))) ? ok() : fail();
            case "presentationDayServlet": return presentations();
            case "modifBPServlet": return modifBP(p);
            case "suppCollecteServlet":
                return arg(p, "type").equals("B") && t("presentation").remove(find("presentation", arg(p, "collId"))) ? ok() : fail();
            case "ActeurInfo": return actors("", "");
            case "rechercheActeurServlet": return actors(arg(p, "pays"), arg(p, "specialite"));
            case "newActeurServlet": return newActor(p);
            case "ModifActeurServlet": return modifActor(p);
            case "suppActorServlet": return t("actor").remove(find("actor", arg(p, "collId"))) ? ok() : fail();
            case "allAlerteServlet": return codes(t("alert"), "code", "label");
            case "attribuerServlet": return attribuer(p);
            case "allSpecialiteServlet": return codes(t("speciality"), "code", "label");
            case "allAssociationServlet": return codes(t("association"), "code", "label");
            case "allActors": return allActors();
            case "allProduct": return codes(t("product"), "code", "fr", "en");
            case "allProduit": return codes(children(t("subproduct"), arg(p, "natProd")), "code", "fr", "en");
            case "allAnimalType": return codes(t("animaltype"), "code", "fr", "en");
            case "AnimalServlet": return codes(children(t("breed"), arg(p, "animal")), "code", "fr", "en");
            case "unitServlet": return codes(t("unit"), "code", "label", "en", "nats");
            case "DemandePrixAAServlet": return price(arg(p, "produitID"), false);
            case "DemandePrix2BServlet": return price(arg(p, "animalID"), true);
            case "UsersServlet2": return focalPoints();
            case "userInviteServlet": return users(false);
            case "userDevalideServlet": return users(true);
            case "allMarkets": return codes(t("market"), "code", "label", "city", "type", "period", "lat", "lng", "nat");
            case "droitServlet": return droit(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    List<Map<String, String>> login(Map<String, String> p) {
        String username = arg(p, "username");
        for (Row u : t("user")) {
            if (username.isEmpty() || !u.get("username").equalsIgnoreCase(username) || !u.get("password").equals(p.get("password")))
                continue;
            if (!u.get("active").equals("1")) return one("invite");
            String[] c = blank(13);
            c[1] = u.get("username");
            c[2] = u.get("password");
            c[3] = u.get("code");
            c[4] = u.get("nom");
            c[5] = u.get("fonction");
            c[6] = u.get("nat");
            c[7] = u.get("groupe");
            c[8] = u.get("marche");
            c[13] = u.get("profil");
            return List.of(chArr(c));
        }
        return one("erreur");
    }

    List<Map<String, String>> register(Map<String, String> p) {
        String mail = arg(p, "email"), pass = arg(p, "password"), nom = arg(p, "nom"), code = arg(p, "code");
        if (mail.isEmpty() || pass.isEmpty() || nom.isEmpty() || find("country", arg(p, "nationnalite")) == null)
            return fail();
        for (Row u : t("user")) if (u.get("username").equalsIgnoreCase(mail)) return fail();
        if (code.isEmpty()) code = newCode("user", "OP");
        else if (code.contains(" ") || find("user", code) != null) return fail();
        Row u = new Row();
        u.put("code", code);
        u.put("username", mail);
        u.put("password", pass);
        u.put("nom", nom);
        u.put("fonction", arg(p, "fonction"));
        u.put("nat", find("country", arg(p, "nationnalite")).get("code"));
        u.put("active", "0");
        u.put("profil", "B");
        u.put("tel", arg(p, "numero"));
        u.put("sexe", arg(p, "sexe"));
        u.put("naiss", arg(p, "age"));
        u.put("datecre", today());
        t("user").add(u);
        return ok();
    }

    List<Map<String, String>> users(boolean active) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row u : t("user")) {
            if (u.get("active").equals("1") != active) continue;
            String[] c = blank(20);
            c[1] = u.get("code");
            c[2] = u.get("nom");
            c[3] = u.get("fonction");
            c[4] = u.get("nat");
            c[5] = u.get("tel");
            c[6] = u.get("sexe");
            c[7] = u.get("naiss");
            c[8] = u.get("marche");
            c[9] = u.get("username");
            c[10] = u.get("datecre");
            c[11] = u.get("groupe");
            c[12] = u.get("profil").isEmpty() ? "B" : u.get("profil");
            c[20] = u.get("nat");
            out.add(chArr(c));
        }
        return out;
    }

    List<Map<String, String>> droit(Map<String, String> p) {
        Row u = find("user", arg(p, "codeoper"));
        Row g = find("group", arg(p, "groupe"));
        String marche = arg(p, "marche"), username = arg(p, "username");
        if (u == null || g == null || (!username.isEmpty() && !username.equalsIgnoreCase(u.get("username"))))
            return one("ECHEC", "", "");
        boolean pro = g.get("code").equals("PRO");
        if (!pro && !marche.isEmpty() && find("market", marche) == null) return one("ECHEC", "", "");
        if (g.get("code").equals("COLL") && marche.isEmpty()) return one("ECHEC", "", "");
        u.put("groupe", g.get("code"));
        u.put("marche", pro ? "" : marche);
        u.put("active", pro ? "0" : "1");
        return one("SUCCESS", g.get("code"), u.get("code"));
    }

    List<Map<String, String>> focalPoints() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row u : t("user"))
            if (u.get("active").equals("1") && u.get("groupe").equals("PFOC"))
                out.add(ch(u.get("nom"), u.get("tel"), label("country", u.get("nat"), "name"), u.get("username"),
                        u.get("fonction"), u.get("naiss")));
        return out;
    }

    // ---------------------------------------------------------------- markets, counts

    List<Map<String, String>> map() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row m : t("market")) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("nomOper", m.get("period"));
            o.put("libelle", m.get("label"));
            o.put("tel", m.get("goods"));
            o.put("email", label("country", m.get("nat"), "name"));
            o.put("type", m.get("type"));
            o.put("latLnx", m.get("lat"));
            o.put("latLny", m.get("lng"));
            out.add(o);
        }
        return out;
    }

    /** ch1 livestock markets, ch2 offers, ch3 foodstuff markets (mixed markets count in both). */
    List<Map<String, String>> calcul() {
        int betail = 0, vivrier = 0;
        for (Row m : t("market")) {
            String type = m.get("type");
            if (!type.equals("A") && !type.equals("P")) betail++;
            if (!type.equals("B") && !type.equals("P")) vivrier++;
        }
        return one(String.valueOf(betail), String.valueOf(t("offer").size()), String.valueOf(vivrier));
    }

    // ---------------------------------------------------------------- offers

    List<Map<String, String>> offer(Map<String, String> p) {
        String type = arg(p, "type"), ref = arg(p, "ref"), op = arg(p, "operation");
        Row item = find(type.equals("ANI") ? "breed" : "subproduct", ref);
        Row actor = find("actor", arg(p, "actor")), unit = find("unit", arg(p, "unit")), cur = find("currency", arg(p, "devise"));
        if (!(type.equals("ANI") || type.equals("VIV")) || !(op.equals("BL") || op.equals("SL")) || item == null
                || actor == null || unit == null || cur == null || find("user", arg(p, "oper_dc")) == null
                || arg(p, "libelle").isEmpty() || !isNumber(arg(p, "qte")) || !isNumber(arg(p, "prix"))
                || !arg(p, "datecoll").matches("\\d\\d/\\d\\d/\\d{4}"))
            return fail();
        Row o = new Row();
        o.put("code", newCode("offer", "OF"));
        o.put("operation", op);
        o.put("type", type);
        o.put("ref", item.get("code"));
        o.put("libelle", arg(p, "libelle"));
        o.put("qte", arg(p, "qte"));
        o.put("prix", whole(arg(p, "prix")));
        o.put("actor", actor.get("code"));
        o.put("oper", arg(p, "oper_dc"));
        o.put("unit", unit.get("code"));
        o.put("devise", cur.get("code"));
        o.put("dateoffre", today());
        o.put("datecoll", arg(p, "datecoll"));
        o.put("valide", " ");
        o.put("conclu", " ");
        o.put("coordx", arg(p, "coordx"));
        o.put("coordy", arg(p, "coordy"));
        o.put("photo", arg(p, "photo"));
        t("offer").add(o);
        return ok();
    }

    /** null: all offers; VIV: goods (list A); ANI: animals (list B); DAY: offers made today. */
    List<Map<String, String>> offers(String filter) {
        List<Map<String, String>> out = new ArrayList<>();
        String today = today();
        for (Row o : t("offer")) {
            if (filter != null && (filter.equals("DAY") ? !o.get("dateoffre").equals(today) : !o.get("type").equals(filter)))
                continue;
            boolean ani = o.get("type").equals("ANI");
            Row item = find(ani ? "breed" : "subproduct", o.get("ref"));
            Row actor = find("actor", o.get("actor"));
            String fr = item == null ? o.get("ref") : item.get("fr");
            String en = item == null || item.get("en").isEmpty() ? fr : item.get("en");
            String[] c = blank(30);
            c[1] = actor == null ? o.get("actor") : actor.get("nom") + " " + actor.get("prenom");
            c[2] = o.get("dateoffre");
            c[3] = o.get("datecoll");
            c[4] = o.get("libelle");
            c[5] = o.get("prix");
            c[6] = o.get("qte");
            c[7] = o.get("operation").equals("SL") ? "VNT" : "ACH";
            c[8] = o.get("unit");
            c[9] = actor == null ? "" : actor.get("tel");
            c[ani ? 11 : 10] = en;
            c[ani ? 15 : 14] = fr;
            c[12] = o.get("type");
            c[13] = o.get("ref");
            c[16] = o.get("coordx");
            c[17] = o.get("coordy");
            c[18] = o.get("code");
            c[19] = o.get("valide");
            c[20] = o.get("oper");
            c[21] = o.get("photo");
            c[28] = o.get("conclu");
            c[29] = o.get("devise");
            c[30] = label("currency", o.get("devise"), "label");
            out.add(chArr(c));
        }
        return out;
    }

    List<Map<String, String>> valide(Map<String, String> p) {
        String type = arg(p, "type"), by = arg(p, "codeoper");
        if (by.isEmpty()) return fail();
        if (type.equals("Offre")) {
            Row o = find("offer", arg(p, "idcoll"));
            if (o == null || !o.get("valide").equals(" ")) return fail();
            o.put("valide", by);
            o.put("commentaire", arg(p, "commentaire"));
            return ok();
        }
        Row r = find("presentation", arg(p, "idcoll"));
        if (r == null || !r.get("valide").equals(" ") || !r.get("rejet").equals(" ")) return fail();
        if (type.equals("Collecte B")) r.put("valide", by);
        else if (type.equals("RejetB")) r.put("rejet", by);
        else return fail();
        r.put("commentaire", arg(p, "commentaire"));
        return ok();
    }

    List<Map<String, String>> modifOffre(Map<String, String> p) {
        Row o = find("offer", arg(p, "idcoll"));
        if (o == null || !isNumber(arg(p, "quantite")) || !isNumber(arg(p, "prix"))) return fail();
        o.put("qte", arg(p, "quantite"));
        o.put("prix", whole(arg(p, "prix")));
        return ok();
    }

    List<Map<String, String>> conclu(Map<String, String> p) {
        Row o = find("offer", arg(p, "idcoll"));
        String by = arg(p, "codeoper"), montant = arg(p, "montant");
        if (o == null || by.isEmpty() || !o.get("conclu").equals(" ") || (!montant.isEmpty() && !isNumber(montant)))
            return fail();
        o.put("conclu", by);
        o.put("montant", montant);
        o.put("clause", arg(p, "clause"));
        o.put("commentaire", arg(p, "commentaire"));
        return ok();
    }

    // ---------------------------------------------------------------- market presentations

    List<Map<String, String>> presentations() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row r : t("presentation")) {
            Row m = find("market", r.get("market"));
            Row b = find("breed", r.get("breed"));
            String nat = m == null ? "" : m.get("nat");
            String[] c = blank(30);
            c[1] = r.get("code");
            c[2] = r.get("city");
            c[3] = r.get("date");
            c[4] = m == null ? r.get("market") : m.get("label");
            c[5] = r.get("presented");
            c[6] = r.get("collector");
            c[7] = b == null ? r.get("breed") : b.get("en");
            c[8] = b == null ? r.get("breed") : b.get("fr");
            c[9] = label("country", nat, "name");
            c[10] = r.get("sold");
            c[11] = r.get("oper");
            c[12] = r.get("market");
            c[13] = r.get("exportpied");
            c[14] = r.get("exportvoiture");
            c[15] = nat;
            c[16] = r.get("breed");
            c[19] = r.get("valide");
            c[30] = r.get("rejet");
            out.add(chArr(c));
        }
        return out;
    }

    List<Map<String, String>> modifBP(Map<String, String> p) {
        Row r = find("presentation", arg(p, "collID"));
        String[] keys = {"presente", "vendu", "exportpied", "exportvoiture"};
        String[] fields = {"presented", "sold", "exportpied", "exportvoiture"};
        if (r == null) return fail();
        for (String k : keys) if (!isCount(p.get(k))) return fail();
        for (int i = 0; i < keys.length; i++) r.put(fields[i], arg(p, keys[i]));
        return one("SUCESS");
    }

    // ---------------------------------------------------------------- actors

    List<Map<String, String>> actors(String pays, String specialite) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row a : t("actor")) {
            if (!pays.isEmpty() && !a.get("nat").equalsIgnoreCase(pays)) continue;
            if (!specialite.isEmpty() && !Arrays.asList(a.get("specs").toUpperCase().split(",")).contains(specialite.toUpperCase()))
                continue;
            out.add(ch(a.get("code"), a.get("nom"), a.get("prenom"), label("country", a.get("nat"), "name"), a.get("email"),
                    a.get("tel"), label("association", a.get("assoc"), "label"), a.get("nat"), a.get("sexe"), a.get("type")));
        }
        return out;
    }

    List<Map<String, String>> allActors() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Row a : t("actor")) out.add(ch(a.get("code"), a.get("nom") + " " + a.get("prenom")));
        return out;
    }

    List<Map<String, String>> newActor(Map<String, String> p) {
        String nom = arg(p, "nom"), prenom = arg(p, "prenom"), sexe = arg(p, "sexe"), type = arg(p, "type");
        Row country = find("country", arg(p, "nationnalite")), assoc = find("association", arg(p, "assoc"));
        if (nom.isEmpty() || prenom.isEmpty() || (nom + prenom).contains(":") || arg(p, "tel").isEmpty()
                || country == null || assoc == null || !(sexe.equals("M") || sexe.equals("F"))
                || !(type.isEmpty() || type.equals("AB") || type.equals("X")))
            return fail();
        List<String> specs = new ArrayList<>();
        for (String k : new String[]{"specialite1", "specialite2", "specialite3"}) {
            Row s = find("speciality", arg(p, k));
            if (s != null && !specs.contains(s.get("code"))) specs.add(s.get("code"));
        }
        Row a = new Row();
        a.put("code", newCode("actor", "AC"));
        a.put("nom", nom);
        a.put("prenom", prenom);
        a.put("nat", country.get("code"));
        a.put("assoc", assoc.get("code"));
        a.put("sexe", sexe);
        a.put("specs", String.join(",", specs));
        a.put("type", type.isEmpty() ? "AB" : type);
        for (String k : new String[]{"email", "tel", "tel2", "tel3", "coordx", "coordy"}) a.put(k, arg(p, k));
        a.put("oper", arg(p, "codeoper"));
        t("actor").add(a);
        return ok();
    }

    List<Map<String, String>> modifActor(Map<String, String> p) {
        Row a = find("actor", arg(p, "acteurID"));
        String nat = arg(p, "nat");
        if (a == null || (!nat.isEmpty() && find("country", nat) == null)) return fail();
        for (String k : new String[]{"nom", "prenom"})
            if (p.containsKey(k) && (arg(p, k).isEmpty() || arg(p, k).contains(":"))) return fail();
        if (p.containsKey("nom")) a.put("nom", arg(p, "nom"));
        if (p.containsKey("prenom")) a.put("prenom", arg(p, "prenom"));
        if (p.containsKey("tel")) a.put("tel", arg(p, "tel"));
        if (p.containsKey("mail")) a.put("email", arg(p, "mail"));
        if (!nat.isEmpty()) a.put("nat", find("country", nat).get("code"));
        return one("SUCESS");
    }

    List<Map<String, String>> attribuer(Map<String, String> p) {
        Row a = find("actor", arg(p, "codeoper")), al = find("alert", arg(p, "alerte"));
        if (a == null || al == null) return fail();
        List<String> alerts = new ArrayList<>(Arrays.asList(a.get("alerts").split(",")));
        alerts.remove("");
        if (alerts.contains(al.get("code"))) return one("erreur");
        alerts.add(al.get("code"));
        a.put("alerts", String.join(",", alerts));
        return ok();
    }

    // ---------------------------------------------------------------- prices

    /** The average of the prices held for a sub-product (goods) or a breed (animals), said in 12 languages. */
    List<Map<String, String>> price(String ref, boolean ani) {
        String[] none = new String[12];
        Arrays.fill(none, "erreur");
        Row item = find(ani ? "breed" : "subproduct", ref);
        if (item == null) return one(none);
        Map<String, List<Double>> byCurrency = new LinkedHashMap<>();
        for (Row r : t("price"))
            if (r.get("ref").equalsIgnoreCase(item.get("code")) && isNumber(r.get("price")))
                byCurrency.computeIfAbsent(r.get("currency"), k -> new ArrayList<>()).add(Double.parseDouble(r.get("price")));
        for (Row o : t("offer"))
            if (o.get("type").equals(ani ? "ANI" : "VIV") && o.get("ref").equalsIgnoreCase(item.get("code")))
                byCurrency.computeIfAbsent(o.get("devise"), k -> new ArrayList<>()).add(Double.parseDouble(o.get("prix")));
        String cur = null;
        for (String k : byCurrency.keySet()) if (cur == null || byCurrency.get(k).size() > byCurrency.get(cur).size()) cur = k;
        if (cur == null) return one(none);
        double sum = 0;
        for (double d : byCurrency.get(cur)) sum += d;
        String n = String.valueOf(Math.round(sum / byCurrency.get(cur).size())) + " " + label("currency", cur, "label");
        String en = item.get("en").isEmpty() ? item.get("fr") : item.get("en");
        String fr = "Le prix moyen de " + item.get("fr") + " est de " + n + ".";
        String eng = "The average price of " + en + " is " + n + ".";
        String ar = "متوسط سعر " + item.get("fr") + " هو " + n + ".";
        // ha, mo, di, wo, ma, ga, go, pu, je: the French sentence stands in.
        return one(fr, eng, fr, fr, fr, fr, fr, fr, fr, fr, fr, ar);
    }
}

package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The api.php calls: the state the server holds in memory (users, contents, categories, posters,
 * version) and every answer, computed from that state. Stored file paths are relative
 * ("uploadfile/..."); answers turn them into absolute URLs on the request's base.
 */
final class Api {
    /** A file sent in a multipart request: the client's file name and the bytes. */
    record Upload(String filename, byte[] bytes) {}

    record Category(int catid, String catname, String image) {}

    record Poster(String imageurl, String alt, String linkurl, String name, int position) {}

    record Pic(int id, String path) {}

    record FileRow(String fileurl, String fileimg, String filename, String fileorder) {}

    static final class User {
        String username, password, nickname = "", avatar = "", birthday = "", province = "", city = "";
        int sex;
        long regdate, lastdate;
        final List<Pic> picWall = new ArrayList<>();
    }

    /** A picture book (is_type 3), a reading of a book (1) or a free reading (2). */
    static final class Content {
        int id, catid, isType, parentId, views, download, digg;
        String title, username, isDuben, copyfrom, text, bgMusic, thumb, dsName, dsPhone, dsAge, dsGroup, inputtime;
        final List<FileRow> files = new ArrayList<>();
    }

    static final int FREE = 20; // the category of free readings
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> IMAGES = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Comparator<Content> NEWEST =
            Comparator.comparing((Content c) -> c.inputtime).thenComparingInt(c -> c.id).reversed();
    private static final Comparator<Content> STAR = Comparator.comparingInt((Content c) -> c.digg)
            .thenComparingInt(c -> c.views).thenComparingInt(c -> c.id).reversed();

    private final Path uploadRoot;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Content> contents = new HashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Poster> posters = new ArrayList<>();
    private final Map<String, Object> version;
    private final Random random = new Random();
    private int nextId = 1, nextAid = 1;

    /** Loads the seed (the object of seed.json); uploaded files go under uploadRoot. */
    Api(Map<String, Object> seed, Path uploadRoot) {
        this.uploadRoot = uploadRoot;
        version = map(seed.get("version"));
        for (Object o : list(seed, "categories")) {
            Map<String, Object> m = map(o);
            categories.add(new Category(num(m, "catid"), str(m, "catname"), str(m, "image")));
        }
        categories.sort(Comparator.comparingInt(Category::catid));
        for (Object o : list(seed, "posters")) {
            Map<String, Object> m = map(o);
            posters.add(new Poster(str(m, "imageurl"), str(m, "alt"), str(m, "linkurl"), str(m, "name"), num(m, "position")));
        }
        posters.sort(Comparator.comparingInt(Poster::position));
        for (Object o : list(seed, "users")) {
            User u = newUser(map(o));
            for (Object p : list(map(o), "pic_wall")) {
                Pic pic = new Pic(num(map(p), "id"), str(map(p), "filepath"));
                u.picWall.add(pic);
                nextAid = Math.max(nextAid, pic.id() + 1);
            }
            users.put(u.username, u);
        }
        for (Object o : list(seed, "contents")) {
            Map<String, Object> m = map(o);
            Content c = newContent(m, num(m, "id"), str(m, "inputtime"));
            c.views = num(m, "views");
            c.download = num(m, "download");
            c.digg = num(m, "digg");
            contents.put(c.id, c);
            nextId = Math.max(nextId, c.id + 1);
        }
    }

    /** Answers one call; base is the public site root (no trailing slash) used for file URLs. */
    synchronized Map<String, Object> call(Map<String, Object> req, Upload file, String base) {
        return new Call(req, file, base).run();
    }

    static Map<String, Object> fail(String msg) {
        return obj("status", "0", "status_code", "0", "error_msg", msg);
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("status", "1", "status_code", "1");
        m.putAll(obj(kv));
        return m;
    }

    /** One request: the handlers, with the request's data, file and base at hand. */
    private final class Call {
        final Map<String, Object> req;
        final Upload file;
        final String base;

        Call(Map<String, Object> req, Upload file, String base) {
            this.req = req;
            this.file = file;
            this.base = base;
        }

        Map<String, Object> run() {
            String api = str(req, "api_name");
            return switch (api) {
                case "index" -> index();
                case "category" -> ok("content", categories.stream().map(this::category).toList());
                case "lists" -> lists();
                case "content" -> content();
                case "login" -> login();
                case "register" -> register();
                case "who" -> who();
                case "hits" -> bump("id", "views");
                case "hits_download" -> bump("id", "download");
                case "digg" -> bump("contentid", "digg");
                case "upload", "upload_avatar", "upload_pic_wall" -> upload(api);
                case "add_content" -> addContent();
                case "del_content" -> delContent();
                case "del_attachment" -> delAttachment();
                case "my_index" -> myIndex();
                case "my_make", "my_made" -> mine(false);
                case "my_works" -> mine(true);
                case "my_edit" -> myEdit();
                case "check_version" -> ok("app_version", num(version, "app_version"),
                        "apk_url", str(version, "apk_url"), "version_desc", str(version, "version_desc"));
                default -> fail("未知的接口: " + api);
            };
        }

        Map<String, Object> index() {
            List<Object> cats = new ArrayList<>();
            for (Category k : categories) {
                Map<String, Object> m = category(k);
                m.put("content", k.catid() == FREE ? List.of()
                        : items(select(c -> c.isType == 3 && c.catid == k.catid(), NEWEST).limit(6)));
                cats.add(m);
            }
            List<Object> ads = new ArrayList<>();
            for (Poster p : posters) {
                ads.add(obj("imageurl", url(p.imageurl()), "alt", p.alt(), "linkurl", url(p.linkurl()),
                        "name", p.name(), "position", p.position()));
            }
            return ok("category", cats, "poster", ads);
        }

        Map<String, Object> lists() {
            int catid = num(req, "catid");
            Predicate<Content> of = catid == FREE ? c -> c.isType == 2 && c.catid == FREE
                    : c -> c.isType == 3 && c.catid == catid;
            return ok("content", items(page(select(of, NEWEST))));
        }

        Map<String, Object> content() {
            Content c = contents.get(num(req, "id"));
            if (c == null) return fail("内容不存在");
            Map<String, Object> m = item(c);
            m.put("bg_music", c.bgMusic);
            m.put("copyfrom", c.copyfrom);
            m.put("content", c.text);
            m.put("files", c.files.stream().map(f -> obj("fileurl", url(f.fileurl()), "fileimg", url(f.fileimg()),
                    "filename", url(f.filename()), "fileorder", f.fileorder())).toList());
            return ok("content", m);
        }

        /** Password login; with reg_type (third-party sign-in) it creates or updates the user. */
        Map<String, Object> login() {
            String name = str(req, "username"), password = str(req, "password");
            boolean third = !str(req, "reg_type").isEmpty();
            User u = users.get(name);
            if (u == null && third && !name.isEmpty() && !password.isEmpty()) users.put(name, u = newUser(req));
            else if (u == null || !u.password.equals(password)) return fail("用户名或密码错误");
            else if (third) setProfile(u, req, true);
            u.lastdate = System.currentTimeMillis() / 1000;
            return ok("content", profile(u));
        }

        Map<String, Object> register() {
            String name = str(req, "username");
            if (name.isEmpty() || str(req, "password").isEmpty()) return fail("用户名和密码不能为空");
            if (users.containsKey(name)) return fail("该用户名已被注册");
            User u = newUser(req);
            users.put(name, u);
            return ok("content", profile(u));
        }

        /** The feed of readings: type elite (newest), star (most liked) or my (one user's). */
        Map<String, Object> who() {
            String type = str(req, "type"), name = str(req, "username");
            Predicate<Content> works = c -> c.isType == 1 || c.isType == 2;
            Stream<Content> found = switch (type) {
                case "my" -> select(works.and(c -> c.username.equals(name)), NEWEST);
                case "star" -> select(works, STAR);
                default -> select(works, NEWEST);
            };
            return ok("content", page(found).map(c -> {
                Map<String, Object> m = item(c);
                m.put("userinfo", userinfo(c.username));
                return m;
            }).toList());
        }

        Map<String, Object> bump(String idKey, String field) {
            Content c = contents.get(num(req, idKey));
            if (c == null) return fail("内容不存在");
            int n = switch (field) {
                case "views" -> ++c.views;
                case "download" -> ++c.download;
                default -> ++c.digg;
            };
            return ok(field, n);
        }

        /** Stores the file as uploadfile/app/<aid>_<hex>.<ext>; upload_avatar and upload_pic_wall also change the user. */
        Map<String, Object> upload(String api) {
            User u = users.get(str(req, "username"));
            if (!api.equals("upload") && u == null) return fail("用户不存在");
            if (file == null) return fail("没有上传文件");
            int aid = nextAid++;
            String ext = ext(file.filename());
            String path = "uploadfile/app/" + aid + "_" + String.format("%08x", random.nextInt()) + "." + ext;
            try {
                Path target = uploadRoot.resolve(path);
                Files.createDirectories(target.getParent());
                Files.write(target, file.bytes());
            } catch (IOException e) {
                return fail("文件保存失败");
            }
            if (api.equals("upload_avatar")) u.avatar = path;
            if (api.equals("upload_pic_wall")) u.picWall.add(new Pic(aid, path));
            return ok("content", obj("aid", aid, "isimage", IMAGES.contains(ext) ? 1 : 0,
                    "filepath", url(path), "filename", file.filename()));
        }

        Map<String, Object> addContent() {
            if (str(req, "username").isEmpty() || list(req, "files").isEmpty()) return fail("作品信息不完整");
            Content c = newContent(req, nextId++, LocalDateTime.now().format(TIME));
            contents.put(c.id, c);
            return ok("id", c.id);
        }

        Map<String, Object> delContent() {
            Content c = contents.get(num(req, "id"));
            if (c == null) return ok();
            if (!c.username.equals(str(req, "username"))) return fail("只能删除自己的作品");
            contents.remove(c.id);
            return ok();
        }

        Map<String, Object> delAttachment() {
            User u = users.get(str(req, "username"));
            if (u == null) return fail("用户不存在");
            int id = num(req, "id");
            u.picWall.removeIf(p -> p.id() == id);
            return ok();
        }

        /** The profile at top level, with the counters: likes received, picture books, readings. */
        Map<String, Object> myIndex() {
            User u = users.get(str(req, "username"));
            if (u == null) return fail("用户不存在");
            Map<String, Object> m = ok();
            m.putAll(profile(u));
            m.put("digg", select(c -> c.username.equals(u.username), NEWEST).mapToInt(c -> c.digg).sum());
            m.put("flower", 0);
            m.put("production", select(c -> c.username.equals(u.username) && c.isType == 3, NEWEST).count());
            m.put("work", select(c -> c.username.equals(u.username) && c.isType != 3, NEWEST).count());
            return m;
        }

        /** my_make / my_made: the user's picture books; my_works: the user's readings. */
        Map<String, Object> mine(boolean works) {
            String name = str(req, "username");
            if (name.isEmpty()) return fail("用户不存在");
            return ok("content", items(select(c -> c.username.equals(name) && (c.isType == 3) != works, NEWEST)));
        }

        Map<String, Object> myEdit() {
            User u = users.get(str(req, "username"));
            if (u == null) return fail("用户不存在");
            u.nickname = str(req, "nickname");
            return ok();
        }

        Map<String, Object> category(Category k) {
            return obj("catid", k.catid(), "catname", k.catname(), "image", url(k.image()));
        }

        /** The fields of a book or work in every list (and in content). */
        Map<String, Object> item(Content c) {
            return obj("id", c.id, "title", c.title, "thumb", url(c.thumb), "is_type", c.isType, "catid", c.catid,
                    "username", c.username, "count", c.files.size(), "views", c.views, "download", c.download,
                    "digg", c.digg, "parent_id", c.parentId, "inputtime", c.inputtime, "updatetime", c.inputtime);
        }

        List<Object> items(Stream<Content> found) {
            return found.map(c -> (Object) item(c)).toList();
        }

        Stream<Content> page(Stream<Content> found) {
            int num = Math.max(1, num(req, "page_num")), size = num(req, "page_size");
            if (size < 1) size = 10;
            return found.skip((long) (num - 1) * size).limit(size);
        }

        Map<String, Object> profile(User u) {
            return obj("username", u.username, "nickname", u.nickname, "avatar", url(u.avatar), "birthday", u.birthday,
                    "sex", u.sex, "age", age(u.birthday), "province", u.province, "city", u.city,
                    "regdate", String.valueOf(u.regdate), "lastdate", String.valueOf(u.lastdate),
                    "pic_wall", u.picWall.stream().map(p -> obj("id", p.id(), "filepath", url(p.path()))).toList());
        }

        Map<String, Object> userinfo(String name) {
            User u = users.get(name);
            if (u == null) return obj("avatar", "", "sex", 0, "nickname", name, "province", "", "city", "");
            return obj("avatar", url(u.avatar), "sex", u.sex, "nickname", u.nickname, "province", u.province, "city", u.city);
        }

        /** A stored path as the client uses it: uploadfile/... and /... on this site's base; others as they are. */
        String url(String path) {
            if (path.startsWith("uploadfile/")) return base + "/" + path;
            if (path.startsWith("/")) return base + path;
            return path;
        }
    }

    private Stream<Content> select(Predicate<Content> which, Comparator<Content> order) {
        return contents.values().stream().filter(which).sorted(order);
    }

    private static Content newContent(Map<String, Object> m, int id, String time) {
        Content c = new Content();
        c.id = id;
        c.catid = num(m, "catid");
        c.isType = num(m, "is_type");
        c.parentId = num(m, "parent_id");
        c.title = str(m, "title");
        c.username = str(m, "username");
        c.isDuben = str(m, "is_duben");
        c.copyfrom = str(m, "copyfrom");
        c.text = str(m, "content");
        c.bgMusic = str(m, "bg_music");
        c.thumb = rel(str(m, "thumb"));
        c.dsName = str(m, "ds_name");
        c.dsPhone = str(m, "ds_phone");
        c.dsAge = str(m, "ds_age");
        c.dsGroup = str(m, "ds_group");
        c.inputtime = time;
        for (Object o : list(m, "files")) {
            Map<String, Object> f = map(o);
            c.files.add(new FileRow(rel(str(f, "fileurl")), rel(str(f, "fileimg")), rel(str(f, "filename")), str(f, "fileorder")));
        }
        return c;
    }

    private static User newUser(Map<String, Object> m) {
        User u = new User();
        u.username = str(m, "username");
        u.password = str(m, "password");
        u.regdate = u.lastdate = System.currentTimeMillis() / 1000;
        setProfile(u, m, false);
        return u;
    }

    /** Copies the profile fields of a request; with onlyGiven, empty fields keep the old value. */
    private static void setProfile(User u, Map<String, Object> m, boolean onlyGiven) {
        u.nickname = pick(m, "nickname", u.nickname, onlyGiven);
        u.avatar = rel(pick(m, "avatar", u.avatar, onlyGiven));
        u.birthday = pick(m, "birthday", u.birthday, onlyGiven);
        u.province = pick(m, "province", u.province, onlyGiven);
        u.city = pick(m, "city", u.city, onlyGiven);
        if (!onlyGiven || !str(m, "sex").isEmpty()) u.sex = num(m, "sex");
    }

    private static String pick(Map<String, Object> m, String key, String old, boolean onlyGiven) {
        String v = str(m, key);
        return onlyGiven && v.isEmpty() ? old : v;
    }

    /** Full years since a birthday written y-M-d; 0 when there is none. */
    private static int age(String birthday) {
        try {
            String[] p = birthday.trim().split("-");
            LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return Math.max(0, Period.between(born, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The part of a path from "uploadfile" on (absolute URLs sent back by the client); others unchanged. */
    private static String rel(String path) {
        int at = path.indexOf("uploadfile/");
        return at >= 0 ? path.substring(at) : path;
    }

    private static String ext(String filename) {
        String e = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return filename.contains(".") && e.matches("[a-z0-9]{1,5}") ? e : "bin";
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    private static List<?> list(Map<String, Object> m, String key) {
        return m.get(key) instanceof List<?> l ? l : List.of();
    }

    /** A request value as text (the client sends strings; numbers are accepted too). */
    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) return "";
        if (v instanceof Double d && d == Math.rint(d)) return String.valueOf(d.longValue());
        return v.toString();
    }

    /** A request value as an int, from a number or a digit string; 0 when it is neither. */
    static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number n) return n.intValue();
        try {
            return Integer.parseInt(str(m, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

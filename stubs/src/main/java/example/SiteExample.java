// The start: does Confluence's part over the stand-ins. It builds a site from a text file, loads the
// plug-in descriptor, creates and wires the plug-in's modules as the host would, and runs the file's commands.
package example;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.LinkRenderer;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.service.DefaultPredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceGroupManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.SubRenderer;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.UserManager;
import com.comalatech.confluence.analytics.AnalyticsManager;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.webwork.interceptor.ParameterAware;
import com.servicerocket.confluence.randombits.supplier.core.SupplierContext;
import com.servicerocket.confluence.randombits.supplier.core.annotate.AnnotatedSupplier;

import de.calbezo.confluence.plugins.util.SubspaceHelper;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cyrivan.confluence.plugins.metadata.MetadataUsingMacro;
import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SiteExample {
    public static final String PLUGIN_KEY = "de.calbezo.confluence.plugins.subspaces-metadata";
    private static final Pattern TOKEN = Pattern.compile("([\\w.-]+=)?\"([^\"]*)\"|\\S+");

    public final Map<String, Object> modules = new LinkedHashMap<>();
    private final Map<String, Element> actions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        SiteExample site = new SiteExample();
        site.run(Files.readAllLines(Path.of(args[0])), System.out);
    }

    public SiteExample() throws Exception {
        PermissionManager permissions = add("permissionManager", new PermissionManager());
        PageManager pages = add("pageManager", new PageManager());
        SpaceManager spaces = add("spaceManager", new SpaceManager(permissions, pages));
        LabelManager labels = add("labelManager", new LabelManager());
        add("spaceLabelManager", new SpaceLabelManager(labels, spaces));
        UserAccessor users = add("userAccessor", new UserAccessor());
        add("userManager", new UserManager(users));
        add("crowdService", new CrowdService(users));
        PersonalInformationManager personal = add("personalInformationManager", new PersonalInformationManager());
        add("spaceGroupManager", new SpaceGroupManager());
        add("bandanaManager", new BandanaManager());
        add("settingsManager", new SettingsManager());
        add("localeManager", new LocaleManager());
        add("formatSettingsManager", new FormatSettingsManager());
        add("confluencePropertySetManager", new ConfluencePropertySetManager());
        add("confluenceSidManager", new ConfluenceSidManager());
        add("cqlSearchService", new CQLSearchService(pages, permissions));
        add("searchManager", new SearchManager(pages, permissions, users, personal));
        add("predefinedSearchBuilder", new DefaultPredefinedSearchBuilder());
        add("pluginSettingsFactory", new PluginSettingsFactory());
        add("i18nResolver", new I18nResolver());
        add("pluginLicenseManager", new PluginLicenseManager(PLUGIN_KEY));
        add("systemInformationService", new SystemInformationService());
        add("pluginAccessor", new PluginAccessor());
        add("linkRenderer", new LinkRenderer());
        add("subRenderer", new SubRenderer());
        loadDescriptor();
    }

    private <T> T add(String name, T component) {
        ContainerManager.registerComponent(name, component);
        return component;
    }

    public <T> T get(String name) {
        return (T) ContainerManager.getComponent(name);
    }

    /** Creates every module of atlassian-plugin.xml as the host does: components first, by constructor. */
    private void loadDescriptor() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("atlassian-plugin.xml")) {
            NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String kind = e.getTagName();
                if (kind.equals("action")) {
                    actions.put(e.getAttribute("name"), e);
                } else if (e.hasAttribute("class")) {
                    Object module = create(Class.forName(e.getAttribute("class")));
                    modules.put(e.getAttribute("key"), module);
                    if (kind.equals("component")) {
                        // Every component goes into the shared ContainerManager registry under its
                        // key, so host-side lookups such as get("subspaceHelper") find it. In the
                        // real host a plug-in's components live in the plug-in's own Spring
                        // context, not in this registry.
                        add(e.getAttribute("key"), module);
                    } else if (module instanceof BaseMacro) {
                        // The macro is registered under its module key. Confluence names a macro
                        // by the descriptor's name attribute, so the two differ whenever key and
                        // name differ.
                        this.<SubRenderer>get("subRenderer").registerMacro(e.getAttribute("key"), (BaseMacro) module);
                    } else if (module instanceof Transformer) {
                        this.<SubRenderer>get("subRenderer").registerTransformer((Transformer) module);
                    }
                }
            }
        }
    }

    /** Constructor injection by type (a type name's bean first), then setters by name, then afterPropertiesSet. */
    public Object create(Class<?> type) throws Exception {
        // Spring's constructor autowiring picks the public constructor with the most arguments it
        // can satisfy. This takes whichever constructor the reflection API lists first, so a type
        // with several public constructors may be built differently here than in the host.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = constructor.getParameterTypes()[i];
            String byName = Character.toLowerCase(p.getSimpleName().charAt(0)) + p.getSimpleName().substring(1);
            // Unlike Spring, which rejects an ambiguous match it cannot narrow down, this never
            // fails when several components fit a parameter: the component named after the type
            // wins, else the first one registered.
            args[i] = p.isInstance(get(byName)) ? get(byName) : ContainerManager.getComponents().values().stream()
                    .filter(p::isInstance).findFirst().orElseThrow(() -> new IllegalStateException("No component for " + p));
        }
        Object module = constructor.newInstance(args);
        ContainerManager.autowireComponent(module);
        if (module instanceof InitializingBean) {
            ((InitializingBean) module).afterPropertiesSet();
        }
        return module;
    }

    public void run(List<String> lines, Appendable out) throws Exception {
        for (int i = 0; i < lines.size(); i++) {
            List<String> t = tokens(lines.get(i));
            if (t.isEmpty() || t.get(0).startsWith("#")) {
                continue;
            }
            StringBuilder body = new StringBuilder();
            if (t.get(0).equals("page") || t.get(0).equals("blog")) {
                while (++i < lines.size() && !lines.get(i).equals("end")) {
                    body.append(lines.get(i)).append('\n');
                }
            }
            try {
                String result = command(t, options(t), body.toString());
                if (result != null) {
                    out.append("== ").append(String.join(" ", t)).append('\n').append(result).append("\n\n");
                }
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.append("!! ").append(lines.get(i).trim()).append(": ").append(String.valueOf(cause)).append("\n\n");
            }
        }
    }

    /** Runs the lines and returns what they print. */
    public String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        run(List.of(lines), out);
        return out.toString();
    }

    private String command(List<String> t, Map<String, String> o, String body) throws Exception {
        SpaceManager spaces = get("spaceManager");
        PermissionManager permissions = get("permissionManager");
        UserAccessor users = get("userAccessor");
        switch (t.get(0)) {
            case "user": // user NAME "Full Name" [admin] [inactive]
                ConfluenceUser user = users.createUser(t.get(1), t.get(2), t.get(1) + "@example.com");
                user.setActive(!t.contains("inactive"));
                if (t.contains("admin")) {
                    permissions.addSiteAdmin(user);
                }
                return null;
            case "as": // as NAME
                AuthenticatedUserThreadLocal.set(users.getUserByName(t.get(1)));
                return null;
            case "group": // group KEY "Name"
                this.<SpaceGroupManager>get("spaceGroupManager").createSpaceGroup(t.get(1), t.get(2));
                return null;
            case "space": // space KEY "Name" [parent=KEY] [labels=a,b] [viewers=u,v] [created=yyyy-MM-dd] [group=KEY]
            case "personal": // personal USER [labels=...] [viewers=...]
                Space space = t.get(0).equals("personal") ? spaces.createPersonalSpace(users.getUserByName(t.get(1)))
                        : spaces.createSpace(t.get(1), t.get(2), t.get(2), AuthenticatedUserThreadLocal.get());
                if (o.containsKey("parent")) {
                    MetadataUtils.setMetadataValue(get("contentPropertyManager"), space.getDescription(), "Parent", o.get("parent"));
                }
                if (o.containsKey("created")) {
                    space.setCreationDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(o.get("created") + " 12:00"));
                    space.setLastModificationDate(space.getCreationDate());
                    space.getDescription().setCreationDate(space.getCreationDate());
                    space.getDescription().setLastModificationDate(space.getCreationDate());
                }
                if (o.containsKey("group")) {
                    space.setSpaceGroup(this.<SpaceGroupManager>get("spaceGroupManager").getSpaceGroup(o.get("group")));
                }
                for (String label : list(o.get("labels"))) {
                    this.<SpaceLabelManager>get("spaceLabelManager").addLabel(space, label);
                }
                for (String viewer : list(o.get("viewers"))) {
                    permissions.grant(Permission.VIEW, space, users.getUserByName(viewer));
                }
                return null;
            case "meta": // meta SPACEKEY|user:NAME Name=Value ...: metadata on a space description or a user's personal information
                ContentEntityObject described = !t.get(1).startsWith("user:") ? spaces.getSpace(t.get(1)).getDescription()
                        : this.<PersonalInformationManager>get("personalInformationManager").getOrCreatePersonalInformation(users.getUserByName(t.get(1).substring(5)));
                for (Map.Entry<String, String> e : o.entrySet()) {
                    MetadataUtils.setMetadataValue(get("contentPropertyManager"), described, e.getKey(), e.getValue());
                }
                return null;
            case "page": // page KEY "Title" [parent="Title"] [labels=a,b] [viewers=u], then body lines up to "end"
            case "blog":
                PageManager pages = get("pageManager");
                Space in = spaces.getSpace(t.get(1));
                AbstractPage page = t.get(0).equals("blog") ? pages.createBlogPost(in, t.get(2), body, AuthenticatedUserThreadLocal.get())
                        : pages.createPage(in, t.get(2), body, o.containsKey("parent") ? pages.getPage(t.get(1), o.get("parent")) : null,
                        AuthenticatedUserThreadLocal.get());
                for (String label : list(o.get("labels"))) {
                    this.<LabelManager>get("labelManager").addLabel(page, LabelParser.parse(label, AuthenticatedUserThreadLocal.get()).toLabel());
                }
                for (String viewer : list(o.get("viewers"))) {
                    permissions.restrictPageView(page, users.getUserByName(viewer));
                }
                return null;
            case "render": // render KEY "Title" [requestParameter=value ...]
                request(o);
                PageContext context = new PageContext(content(t));
                return this.<SubRenderer>get("subRenderer").render(content(t).getBodyAsString(), context, RenderMode.ALL);
            case "action": // action NAME[!method] [parameter=value ...]
                return action(t.get(1), o);
            case "index": // index KEY "Title" | index space KEY
                Extractor2 extractor = (Extractor2) modules.get("metadataExtractor");
                ContentEntityObject entity = t.get(1).equals("space") ? spaces.getSpace(t.get(2)).getDescription() : content(t);
                StringBuilder fields = new StringBuilder("text: " + extractor.extractText(entity));
                for (FieldDescriptor field : extractor.extractFields(entity)) {
                    fields.append("\nfield ").append(field.getName()).append(" = ").append(field.getValue());
                }
                return fields.toString();
            case "supply": // supply KEY "Title" [metadataName] | supply search "words" [metadataName]: the site search's first result
                List<?> found = !t.get(1).equals("search") ? Collections.singletonList(content(t)) : this.<SearchManager>get("searchManager").search(
                        this.<DefaultPredefinedSearchBuilder>get("predefinedSearchBuilder").buildSiteSearch(new SearchQueryParameters(t.get(2)), 0, 1)).getAll();
                if (found.isEmpty()) {
                    return "nothing found";
                }
                Object about = found.get(0);
                Object value = ((AnnotatedSupplier) modules.get("metadataSupplier")).supply(new SupplierContext(about), t.size() > 3 ? t.get(3) : "");
                return value + (value == null ? "" : " (" + value.getClass().getSimpleName() + ")");
            case "select": // select KEY "Title" [name=value ...]: the pages that the metadata macros' page selection chooses, seen from the page
                MetadataUsingMacro using = (MetadataUsingMacro) modules.get("metadata-from");
                return using.getMatchingPages(o, new PageContext(content(t)), true, using.getMaxResultsForPages(o)).stream()
                        .map(c -> c.getMetadataValue("Title").getWikiSnippet()).collect(Collectors.joining(", "));
            case "stats": // resolve, show and acknowledge the usage statistics
                AnalyticsManager analytics = get("analyticsManager");
                analytics.resolveAnalytics();
                String stats = "hasStats=" + analytics.hasStats() + " " + analytics.popStats();
                analytics.ackStats();
                return stats + "\nafter ack hasStats=" + analytics.hasStats();
            case "setting": // setting KEY [VALUE]
                Object settings = modules.get("metadataSettingsService");
                if (t.size() > 2) {
                    settings.getClass().getMethod("saveGlobalConfig", String.class, Object.class).invoke(settings, t.get(1), t.get(2));
                }
                return t.get(1) + " = " + settings.getClass().getMethod("loadGlobalConfig", String.class).invoke(settings, t.get(1));
            case "subspace": // subspace KEY: its top-level and parent space, through the subspaceHelper component
                SubspaceHelper helper = get("subspaceHelper");
                Space top = helper.getToplevelSpace(t.get(1)), up = helper.getParentSpace(t.get(1));
                return "top: " + (top == null ? null : top.getKey()) + ", parent: " + (up == null ? null : up.getKey());
            case "property": // property NAME VALUE: a system property, such as a report limit
                System.setProperty(t.get(1), t.get(2));
                return null;
            default:
                throw new IllegalArgumentException("Unknown command " + t.get(0));
        }
    }

    /**
     * Runs an action as the host does: parameters by setter, permission, validate, then its method, then its view.
     * "NAME!method" calls the action's doMethod instead, without validation, as the host opens a form ("!default").
     */
    public String action(String name, Map<String, String> parameters) throws Exception {
        String[] call = name.split("!");
        Element definition = actions.get(call[0]);
        ConfluenceActionSupport action = (ConfluenceActionSupport) create(Class.forName(definition.getAttribute("class")));
        Map<String, String[]> raw = new HashMap<>();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            raw.put(p.getKey(), new String[] {p.getValue()});
            for (Method m : action.getClass().getMethods()) {
                // Setter names are compared here ignoring case, and only boolean, int and String
                // parameters are converted. WebWork's OGNL matching is case-sensitive after the
                // first letter and converts many more types, so a long or Long setter is handed a
                // String here and the invoke throws.
                if (m.getName().equalsIgnoreCase("set" + p.getKey()) && m.getParameterCount() == 1) {
                    Class<?> type = m.getParameterTypes()[0];
                    m.invoke(action, type == boolean.class ? Boolean.valueOf(p.getValue()) : type == int.class ? Integer.valueOf(p.getValue()) : p.getValue());
                }
            }
        }
        if (action instanceof ParameterAware) {
            ((ParameterAware) action).setParameters(raw);
        }
        request(parameters);
        if (!action.isPermitted()) {
            return "result: notpermitted";
        }
        if (call.length == 1) {
            action.validate();
        }
        String method = call.length == 1 ? definition.getAttribute("method") : "do" + Character.toUpperCase(call[1].charAt(0)) + call[1].substring(1);
        String result = action.hasErrors() ? "input" : (String) action.getClass().getMethod(method).invoke(action);
        StringBuilder out = new StringBuilder("result: " + result);
        if (action.hasFieldErrors()) {
            out.append("\nfield errors: ").append(action.getFieldErrors());
        }
        NodeList results = definition.getElementsByTagName("result");
        for (int i = 0; i < results.getLength(); i++) {
            Element view = (Element) results.item(i);
            if (view.getAttribute("name").equals(result)) {
                Map<String, Object> context = MacroUtils.defaultVelocityContext();
                context.put("action", action);
                out.append('\n').append(VelocityUtils.getRenderedTemplate(view.getTextContent().trim(), context));
            }
        }
        return out.toString();
    }

    private void request(Map<String, String> parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/display/page");
        request.setParameters(parameters);
        ServletActionContext.setRequest(request);
    }

    /** The page, else the blog post, with this title in the space. */
    private ContentEntityObject content(List<String> t) {
        PageManager pages = get("pageManager");
        ContentEntityObject page = pages.getPage(t.get(1), t.get(2));
        return page != null ? page : pages.getAllContent().stream()
                .filter(c -> t.get(1).equals(c.getSpaceKey()) && t.get(2).equals(c.getTitle())).findFirst().orElse(null);
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null ? List.of() : List.of(commaSeparated.split(","));
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            tokens.add(m.group(2) == null ? m.group() : (m.group(1) == null ? "" : m.group(1)) + m.group(2));
        }
        return tokens;
    }

    /** The key=value tokens after the command's first word. */
    private static Map<String, String> options(List<String> t) {
        Map<String, String> options = new LinkedHashMap<>();
        for (String token : t.subList(1, t.size())) {
            int eq = token.indexOf('=');
            if (eq > 0 && !token.startsWith("\"")) {
                options.put(token.substring(0, eq), token.substring(eq + 1));
            }
        }
        return options;
    }
}

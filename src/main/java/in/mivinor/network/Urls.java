package in.mivinor.network;

/**
 * Addresses of the app's server. Every request path is appended to BASE_URL, which is also the
 * Retrofit base, so it ends with '/'. The image prefixes are folders on the same server; the
 * article and invite prefixes are the public web links that are shared or indexed.
 */
public class Urls {

    // Not a compile-time constant: the port can be moved with -Dmivinor.backend.port before first use.
    public static final String BASE_URL = "http://127.0.0.1:" + Integer.getInteger("mivinor.backend.port", 8765) + "/";

    // University and group chat logos: GROUP_LOGO + logo name
    public static final String GROUP_LOGO = BASE_URL + "images/logos/";
    // Group chat backgrounds: GROUP_BG_IMAGE + image name
    public static final String GROUP_BG_IMAGE = BASE_URL + "images/groups/";

    // LinkedIn sign-in (login.fragment.LinkedinLoginPageFragment): its authorization page, token and
    // API (login.api.LinkedinApiInterface) under oauth/v2/ and v2/, which the backend stand-in answers
    public static final String LINKEDIN_URL = BASE_URL + "linkedin/";

    // Article cover images, article category backgrounds and article author pictures
    public static final String ARTICLE_BASE_URL = BASE_URL + "images/articles/";
    public static final String ARTICLE_CATEGORY_BASE_URL = BASE_URL + "images/article-categories/";
    public static final String ARTICLE_BASE_PROFILE_URL = BASE_URL + "images/users/profile_pictures/";

    public static final String EVENT_IMAGE_BASE_URL = BASE_URL + "images/events/";

    // Public article link: + category alias + "/" + article alias + "-" + id (ViewArticle reads the
    // id after the last '-', and the listing itself ends in "blog")
    public static final String ARTICLE_BASE_INDEXING_URL = "https://mivinor.in/blog/";
    // Group invite link: + group id (GroupInviteActivity reads the id after the last '/')
    public static final String INVITE_URL = "https://mivinor.in/g/";
}

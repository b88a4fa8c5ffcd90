package bell.ai.cloud.english.js.entity;

import java.util.List;

/**
 * Resource request from H5 (path "/get/resources/path" or "/get/name/audio") and the reply sent
 * back with local paths filled in.
 */
public class ResourceValue {
    private String path;
    private BodyItem body;

    public ResourceValue() {
    }

    public ResourceValue(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public BodyItem getBody() {
        return body;
    }

    public void setBody(BodyItem body) {
        this.body = body;
    }

    /**
     * resources for a path request; audioUrl for the name-audio reply.
     */
    public static class BodyItem {
        private String audioUrl;
        private List<ResourceItem> resources;

        public BodyItem() {
        }

        public BodyItem(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public List<ResourceItem> getResources() {
            return resources;
        }
    }

    /**
     * url is the courseware's resource address; path is the local file given back to H5.
     */
    public static class ResourceItem {
        private String url;
        private String path;

        public String getUrl() {
            return url;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}

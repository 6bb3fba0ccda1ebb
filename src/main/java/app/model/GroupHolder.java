/*
 * Nests a list of groups, each holding one Content object. No JSON annotations are used, and the
 * fields are exposed only through getters.
 */
package app.model;

import java.util.ArrayList;

public final class GroupHolder {

    private ArrayList<Group> groups;

    public final ArrayList<Group> getGroups() {
        return this.groups;
    }

    public static final class Group {

        private Content content;

        public final Content getContent() {
            return this.content;
        }

        public static final class Content {
        }
    }
}

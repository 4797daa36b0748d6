/*
 * Holds the nested UserInfo profile shape, also carried by ResponseLogin. id is read-only, while
 * name and logo have setters, so edits can be stored in the same object.
 */
package com.telsano.naerguang.entity;

public class ResponseUserInfo {

    /**
     * RongIMUtils builds its token request from this type's id, name and logo.
     */
    public static class UserInfo {
        private String id;
        private String name;
        private String logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}

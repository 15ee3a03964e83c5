/*
 * Groups compile-time flags and URL builders for two servers: the web gateway for shop pages and
 * the API gateway for mobile endpoints. Each URL method appends a fixed path to a gateway's
 * endPoint.
 */
package com.selrato.corp.consts;

public interface CommonConstants {

    /**
     * Interface fields are implicitly public static final, so these flags are compile-time
     * constants.
     */
    boolean dev = false;
    boolean test = false;
    boolean isShowingRetrofitLog = false;

    abstract class QAppWebGateway implements CommonConstants {

        public static String endPoint() {
            return "http://shop.tvstation.example/";
        }

        public static String login() {
            return endPoint() + "wap/tmpl/member/login.html";
        }

        public static String checkIn() {
            return endPoint() + "wap/qiandao.html";
        }

        public static String myProfile() {
            return endPoint() + "wap/tmpl/member/member.html";
        }

        /**
         * groupOn and live are built on the API gateway's base address, not on this class's
         * endPoint.
         */
        public static String groupOn() {
            return QAppApiGateway.endPoint() + "Mobile/Buy/index";
        }

        public static String live() {
            return QAppApiGateway.endPoint() + "Mobile/LiveVideo/Index";
        }
    }

    abstract class QAppApiGateway implements CommonConstants {

        public static String endPoint() {
            return "http://api.tvstation.example/";
        }

        /**
         * Returns the same address as endPoint.
         */
        public static String commentEndpoint() {
            return "http://api.tvstation.example/";
        }

        public static String shareExternal() {
            return endPoint() + "Mobile/Download/Index?open=1";
        }

        public static String defaultLogo() {
            return endPoint() + "images/logo.png";
        }
    }
}

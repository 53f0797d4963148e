/*
 * Carries startup settings: logo and page URLs, tag and category lists, chat server domains and
 * port, messaging server credentials and a URL map.
 */
package com.cydarex.qkliveInteract.bean.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class InitData implements Serializable {
    /**
     * String fields given "" stay non-null until set, but lists, the map and fields without a
     * default start null.
     */
    private String cydarex_logo = "";
    private String help_url = "";
    private String user_protocol_url = "";
    String html_url_prefix = "";
    List<String> tags;
    List<String> categories;
    private String openfireDomain;
    private String openfireGroupDomain;
    private String openfirePort;
    String download_url = "http://www.appsite.example/q3/download/app";
    String displayName1 = "万象";
    String app_logo = "";
    String dm_url;
    List<String> reportReasonList;

    /**
     *各种信息推送的服务器分存放的ip:port, username, password
     */
    String rabbitMQIP = "";
    String rabbitMQPort = "";
    String rabbitMQUsername = "";
    String rabbitMQPassword = "";

    Map<String, String> urlMap;
}

// Stand-in for the embedded OpenVPN library's config file parser.
package com.normevan.openvpn.core;

import com.normevan.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigParser {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /** Each entry: the original text, then the directive name and its arguments. */
    private final List<String[]> directives = new ArrayList<>();

    public void load(Reader reader) throws IOException, ConfigParseException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String name = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while ((inner = in.readLine()) != null && !inner.trim().equals("</" + name + ">")) {
                    body.append(inner).append('\n');
                }
                if (inner == null) {
                    throw new ConfigParseException("Unclosed block <" + name + ">");
                }
                directives.add(new String[] {line + "\n" + body + "</" + name + ">", line, body.toString()});
                continue;
            }
            List<String> words = new ArrayList<>();
            words.add(line);
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            directives.add(words.toArray(new String[0]));
        }
    }

    /**
     * Only remote, proto, auth-user-pass and the <ca> block become profile fields. Other lines,
     * such as later remote entries or <cert> and <key> blocks, are kept as raw text in extraConfig
     * and are not parsed into their own settings as an OpenVPN config parser would.
     */
    public VpnProfile toProfile() throws ConfigParseException {
        VpnProfile profile = new VpnProfile();
        List<String> extra = new ArrayList<>();
        for (String[] d : directives) {
            if (d[1].equals("remote") && d.length > 2 && profile.remoteHost == null) {
                profile.remoteHost = d[2];
                if (d.length > 3) {
                    profile.remotePort = d[3];
                }
            } else if (d[1].equals("proto") && d.length > 2) {
                profile.useUdp = d[2].startsWith("udp");
            } else if (d[1].equals("auth-user-pass")) {
                profile.authUserPass = true;
            } else if (d[1].equals("<ca>")) {
                profile.caCert = d[2];
            } else {
                extra.add(d[0]);
            }
        }
        if (profile.remoteHost == null) {
            throw new ConfigParseException("No remote in config");
        }
        profile.extraConfig = String.join("\n", extra);
        return profile;
    }
}

/*
 * STAND-IN for the ADSL router (a device, not rebuilt here). It listens on 127.0.0.1: a telnet
 * command line on port 23 and an FTP server (active mode, STOR only) on port 21. It keeps the
 * state that commands set (login, WAN settings, ADSL line, firewall actions and rules, URL proxy
 * and its ACLs, firmware date) and reports it back in the forms the program parses.
 * Start: java -cp target/classes router.Router
 */
package router;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;

public class Router
{
    /** One WAN connection: proto is pppoe, pppoa, bridge, ipoa or mer. */
    public static class Wan implements Serializable
    {
        public String proto, vpi, vci, encap = "llc", user = "", pass = "", ip = "";
    }

    public static class State implements Serializable
    {
        public String login = "root", password = "12345";
        public String firmware = "20040315", model = "ad6489 F1.1", annex = "annexa";
        public boolean line = true;
        public int adslState = 2, modulation = 0;
        public List<Wan> wans = new ArrayList<>();
        public List<String> cmv = new ArrayList<>();
        public boolean firewall = false, proxy = false, pppAccepted = true;
        public int nextId = 5;
        public List<String[]> actions = new ArrayList<>();   // id, ifa, dir, start, end, action, msg
        public List<String[]> rules = new ArrayList<>();     // id, pri, src, dst, proto, sp, dp, flags, fw
        public List<String[]> acls = new ArrayList<>();      // id, pri, action, domain, t1, t2
    }

    public State state = new State();
    private State saved = copy(state);
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception
    {
        new Router().start(args.length > 0 ? args[0] : "127.0.0.1");
        Thread.currentThread().join();
    }

    public void start(String szHost) throws IOException
    {
        InetAddress addr = InetAddress.getByName(szHost);
        ServerSocket telnet = new ServerSocket(23, 50, addr);
        ServerSocket ftp = new ServerSocket(21, 50, addr);
        accept(telnet, false);
        accept(ftp, true);
        System.out.println("Router stand-in on " + szHost + ": telnet 23, ftp 21");
    }

    private void accept(ServerSocket server, boolean bFtp)
    {
        Thread t = new Thread(() -> {
            while (!server.isClosed())
            {
                try
                {
                    Socket s = server.accept();
                    Thread w = new Thread(() -> {
                        try (Socket c = s) { if (bFtp) ftp(c); else telnet(c); }
                        catch (IOException e) { }
                    });
                    w.setDaemon(true);
                    w.start();
                }
                catch (IOException e) { }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T o)
    {
        try
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new ObjectOutputStream(b).writeObject(o);
            return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (;;)
        {
            int c = in.read();
            if (c < 0) return sb.length() > 0 ? sb.toString() : null;
            if (c == '\n') return sb.toString();
            // A byte 255, telnet's IAC, is dropped together with the two bytes after it and no
            // answer is sent, unlike a telnet server, which replies to the options it is asked
            // for.
            if (c == 255) { in.read(); in.read(); continue; }
            if (c != '\r' && c != 0) sb.append((char) c);
        }
    }

    private static void write(OutputStream out, String s) throws IOException
    {
        out.write(s.getBytes("ISO-8859-1"));
        out.flush();
    }

    // ---------------------------------------------------------------- telnet

    private void telnet(Socket s) throws IOException
    {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        write(out, "\r\nLogin: ");
        String user = readLine(in);
        write(out, "Password: ");
        String pwd = readLine(in);
        synchronized (this)
        {
            if (user == null || !user.equals(state.login) || !state.password.equals(pwd))
            {
                log.add("login refused: " + user);
                write(out, "\r\nLogin incorrect\r\n");
                return;
            }
        }
        String ctx = "home";
        write(out, "\r\n[" + user + " @ home]$ ");
        String line;
        while ((line = readLine(in)) != null)
        {
            line = line.trim();
            if (line.equals("exit") || line.equals("logout")) return;
            log.add(line);
            String reply;
            synchronized (this)
            {
                if (line.equals("home") || line.equals("qosc")) { ctx = line; reply = ""; }
                else reply = command(line);
                user = state.login;
            }
            write(out, (reply.length() > 0 ? reply + "\r\n" : "") + "[" + user + " @ " + ctx + "]$ ");
            if (line.equals("reboot")) return;
        }
    }

    private static String opt(List<String> a, String name)
    {
        int i = a.indexOf(name);
        return (i >= 0 && i + 1 < a.size()) ? a.get(i + 1) : "";
    }

    private static String time(String day, String hm)
    {
        String[] p = hm.split(":");
        int m = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        return (day.equals("thr") ? "thu" : day) + " " + Integer.parseInt(p[0]) + ":" + (m < 10 ? "0" : "") + m;
    }

    private Wan wan(String proto)
    {
        for (Wan w : state.wans) if (w.proto.equals(proto)) return w;
        return null;
    }

    private boolean wanUp()
    {
        if (!state.line || state.adslState != 2 || state.wans.isEmpty()) return false;
        Wan w = state.wans.get(0);
        return !(w.proto.startsWith("ppp") && (w.user.length() == 0 || !state.pppAccepted));
    }

    private String ifName(Wan w)
    {
        switch (w.proto)
        {
            case "pppoe": case "pppoa": return "ppp0";
            case "bridge": return "eth0";
            case "ipoa": return "ipoa0";
            default: return "mer0";
        }
    }

    String command(String line)
    {
        List<String> a = new ArrayList<>(Arrays.asList(line.split("\\s+")));
        String c = a.get(0);
        String sub = a.size() > 2 ? a.get(2) : "";
        switch (c)
        {
            case "version":
                return "ADSL Router\r\nSoftware " + state.firmware + " " + state.annex + "\r\nHardware " + state.model
                     + "\r\naddress : 0x00000000\r\noffset  : 10\r\n data    : 0x"
                     + (state.annex.equals("annexb") ? "40e4be17" : "00000001");
            case "kind":
                return "Data    : 0x" + (state.annex.equals("annexb") ? "40e4be17" : "00000001");
            case "adsl":
                if (sub.equals("-state")) return "Data    : 0000000" + (state.line ? state.adslState : 0);
                if (sub.equals("-rate")) return "Upstream   = " + (state.line ? 448 : 0) + " kbps\r\nDownstream = " + (state.line ? 8000 : 0) + " kbps";
                if (sub.equals("-mod")) state.modulation = Integer.parseInt(opt(a, "-mod"));
                return "";
            case "atm":
                if (sub.equals("-add")) return "";
                StringBuilder sb = new StringBuilder("VPI VCI Port Service AAL PCR SCR MBS CDVT(usec)");
                for (Wan w : state.wans) sb.append("\r\n" + w.vpi + " " + w.vci + " 0 ubr aal5 0 0 0 0");
                return sb.toString();
            case "pppoe": case "pppoa": case "bridge": case "ipoa": case "mer":
                if (sub.equals("-add"))
                {
                    Wan w = new Wan();
                    w.proto = c;
                    w.vpi = opt(a, "-vpi");
                    w.vci = opt(a, "-vci");
                    w.encap = opt(a, "-encap");
                    w.user = opt(a, "-user");
                    w.pass = opt(a, "-pass");
                    w.ip = opt(a, "-ip");
                    state.wans.add(w);
                    return "";
                }
                return list(c);
            case "wan":
                state.wans.clear();
                state.cmv.clear();
                return "";
            case "cmv":
                state.cmv.add(line.substring(line.indexOf("-o") + 2).trim());
                return "";
            case "ifconfig":
            {
                String name = a.size() > 1 ? a.get(1) : "";
                Wan w = state.wans.isEmpty() ? null : state.wans.get(0);
                boolean up = w != null && ifName(w).equals(name) && wanUp();
                return name + ": flags=<" + (up ? "UP,POINTOPOINT,RUNNING" : "POINTOPOINT") + "> mtu 1492";
            }
            case "ping":
            {
                boolean ok = wanUp() && !state.wans.get(0).proto.equals("bridge");
                return "3 packets transmitted, " + (ok ? 3 : 0) + " packets received, " + (ok ? 0 : 100) + "% packet loss";
            }
            case "restore":
            {
                State factory = new State();
                factory.firmware = state.firmware;
                factory.model = state.model;
                factory.annex = state.annex;
                state = factory;
            }
                return "Factory defaults restored";
            case "passwd":
                if (a.size() < 6 || !a.get(2).equals(state.login) || !a.get(3).equals(state.password))
                    return "ERROR: bad credentials";
                state.login = a.get(4);
                state.password = a.get(5);
                return "Password changed";
            case "save":
                saved = copy(state);
                return "Configuration saved successfully";
            case "reboot":
                state = copy(saved);
                return "Rebooting...";
            case "firewall":
                if (a.size() > 1 && a.get(1).equals("enable")) { state.firewall = true; return "Firewall enabled"; }
                if (a.size() > 1 && a.get(1).equals("disable")) { state.firewall = false; return "Firewall disabled"; }
                return "Firewall : " + (state.firewall ? "Enabled" : "Disabled");
            case "addfw":
            {
                String id = String.valueOf(state.nextId++);
                String[] t = a.contains("-time") ? new String[] {time(opt(a, "-time"), a.get(a.indexOf("-time") + 2)),
                        time(a.get(a.indexOf("-time") + 3), a.get(a.indexOf("-time") + 4))} : new String[] {"sun 0:00", "sat 23:59"};
                String dir = opt(a, "-dir").length() > 0 ? opt(a, "-dir") : "in";
                state.actions.add(new String[] {id, opt(a, "-ifa"), dir, t[0], t[1], a.get(1),
                        opt(a, "-code").equals("7") ? "host-unknown" : ""});
                return "Firewall action Id : " + id;
            }
            case "delfw":
                return state.actions.removeIf(x -> x[0].equals(a.get(1))) ? "" : "ERROR: no action " + a.get(1);
            case "addrule":
            {
                String id = String.valueOf(state.nextId++);
                state.rules.add(new String[] {id, a.get(1), opt(a, "-src"), opt(a, "-dst"), opt(a, "-proto"),
                        opt(a, "-sp"), opt(a, "-dp"), opt(a, "-flags"), opt(a, "-fw")});
                return "Rule added with Id = " + id;
            }
            case "deleterule":
                return state.rules.removeIf(x -> x[0].equals(a.get(1))) ? "" : "ERROR: no rule " + a.get(1);
            case "listfw":
            {
                StringBuilder t = new StringBuilder("Firewall action list\r\nId  Interface  Dir  Start  End  Action  Message\r\n----------------------------------------");
                for (String[] x : state.actions)
                    t.append("\r\n" + x[0] + "  " + x[1] + "  " + x[2] + "  " + x[3] + "  " + x[4] + "  " + x[5] + (x[6].length() > 0 ? "  " + x[6] : ""));
                return t.toString();
            }
            case "listrules":
            {
                StringBuilder t = new StringBuilder();
                String[] tag = {null, null, "SRC", "DST", "PROTO", "SP", "DP", "FLGS", "FW"};
                for (String[] x : state.rules)
                {
                    t.append(t.length() > 0 ? "\r\n" : "").append("ID: " + x[0] + " PRI: " + x[1]);
                    for (int i = 2; i < 9; i++) if (x[i].length() > 0) t.append(" [" + tag[i] + ": " + x[i] + "]");
                }
                return t.toString();
            }
            case "httpproxy":
                if (a.contains("enable")) state.proxy = true;
                else if (a.contains("disable")) state.proxy = false;
                else return state.proxy ? "HTTP proxy enabled on port 8080" : "HTTP proxy disabled";
                return "";
            case "listacls":
            {
                StringBuilder t = new StringBuilder();
                for (String[] x : state.acls)
                    t.append(t.length() > 0 ? "\r\n\r\n" : "").append("RULE : " + x[0] + "\r\nMODULE : httpproxy\r\nPRIORITY : " + x[1]
                            + "\r\nACTION : " + x[2] + "\r\nDOMAIN : " + x[3] + "\r\nTIME1 : " + x[4] + "\r\nTIME2 : " + x[5]);
                return t.toString();
            }
            case "addacl":
            {
                String id = String.valueOf(state.nextId++);
                int i = a.indexOf("-timeofday");
                state.acls.add(new String[] {id, a.get(2), a.get(3), opt(a, "-domain"), a.get(i + 1) + " " + a.get(i + 2), a.get(i + 3) + " " + a.get(i + 4)});
                return "ACL rule added with Id = " + id;
            }
            case "delacl":
                state.acls.removeIf(x -> x[0].equals(a.get(2)));
                return "";
            case "nat":
                return "Nat interface : " + (state.wans.isEmpty() ? "none" : ifName(state.wans.get(0)))
                     + "\r\nAlias address : 10.1.2.3\r\nSame port : enabled\r\nAllow unregistered : disabled";
            case "maplist":
                return "Local  Range  Alias address\r\n------------------------------------------\r\n192.168.1.10  1  10.1.2.3\r\n-----\r\n"
                     + "Alias  APort  ARange  Local  LPort  LRange  Protocol\r\n------------------------------------------------------------------------\r\n"
                     + "10.1.2.3  8080  1  192.168.1.10  80  1  tcp\r\n-----";
            default:
                return "ERROR: unknown command " + c;
        }
    }

    private String list(String proto)
    {
        StringBuilder t = new StringBuilder();
        switch (proto)
        {
            case "pppoe": case "pppoa":
            {
                t.append("Configured " + proto.toUpperCase() + " Profiles :");
                int n = 0;
                for (Wan w : state.wans)
                    if (w.proto.equals(proto))
                        t.append("\r\nProfile# " + (++n) + "\r\nENCAPSULATION : " + w.encap + "\r\nVPI : " + w.vpi + "\r\nVCI : " + w.vci
                                + "\r\nINTERFACE : ppp" + (n - 1) + "\r\nUSER : " + w.user + "\r\nNAT: enabled");
                if (n == 0) t.append(" none");
                return t.toString();
            }
            case "bridge":
                t.append("Port VpnId State Station");
                for (Wan w : state.wans)
                    if (w.proto.equals(proto))
                        t.append("\r\neth0 0 FORWARDING 00:11:22:33:44:55 1 2 " + w.vpi + "/" + w.vci + "/" + w.encap);
                return t.toString();
            case "ipoa":
            {
                Wan w = wan(proto);
                if (w == null) return "No IPoA interface";
                return "ENCAPSULATION : " + w.encap + "\r\nPVC VPI : " + w.vpi + " VCI : " + w.vci + "\r\nINTERFACE : ipoa0";
            }
            default:
            {
                Wan w = wan(proto);
                return w == null ? "No MER interface" : "mer0 up " + w.vpi + "/" + w.vci + "/" + w.encap;
            }
        }
    }

    // ---------------------------------------------------------------- ftp

    private void ftp(Socket s) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        write(out, "220 Router FTP ready\r\n");
        String user = "", dataHost = null;
        int dataPort = 0;
        boolean logged = false;
        String line;
        while ((line = in.readLine()) != null)
        {
            log.add("ftp " + (line.startsWith("PASS") ? "PASS ****" : line));
            // Only USER, PASS, QUIT, TYPE, PORT, STOR and ABOR are handled; any other command,
            // PASV among them, gets 502, so only active-mode transfers work, unlike common FTP
            // servers.
            String cmd = line.split(" ")[0].toUpperCase();
            String arg = line.length() > cmd.length() ? line.substring(cmd.length()).trim() : "";
            if (cmd.equals("USER")) { user = arg; write(out, "331 Password required\r\n"); }
            else if (cmd.equals("PASS"))
            {
                synchronized (this) { logged = user.equals(state.login) && arg.equals(state.password); }
                write(out, logged ? "230 User logged in\r\n" : "530 Login incorrect\r\n");
            }
            else if (cmd.equals("QUIT")) { write(out, "221 Goodbye\r\n"); return; }
            else if (!logged) write(out, "530 Not logged in\r\n");
            else if (cmd.equals("TYPE")) write(out, "200 Type set\r\n");
            else if (cmd.equals("PORT"))
            {
                String[] p = arg.split(",");
                dataHost = p[0] + "." + p[1] + "." + p[2] + "." + p[3];
                dataPort = Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]);
                write(out, "200 PORT command successful\r\n");
            }
            else if (cmd.equals("STOR"))
            {
                write(out, "150 Opening data connection\r\n");
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                try (Socket d = new Socket(dataHost, dataPort))
                {
                    d.getInputStream().transferTo(image);
                }
                write(out, flash(image.toByteArray()) ? "226 Transfer complete\r\n" : "550 invalid image\r\n");
            }
            else if (cmd.equals("ABOR")) write(out, "226 Abort ok\r\n");
            else write(out, "502 Command not implemented\r\n");
        }
    }

    /** Checks the image as the program's own check does and takes its date as the firmware date. */
    synchronized boolean flash(byte[] image)
    {
        if (image.length < 112) return false;
        long len = ((image[4] & 0xFF) << 24 | (image[5] & 0xFF) << 16 | (image[6] & 0xFF) << 8 | (image[7] & 0xFF)) + 0x8CL;
        StringBuilder h = new StringBuilder();
        for (int i = 0; i < 112; i++) h.append(image[i] < 0x20 || image[i] > 0x7E ? ' ' : (char) image[i]);
        String header = h.toString().toLowerCase();
        Matcher date = Pattern.compile("\\d{8}").matcher(header);
        if (len != image.length || !header.contains("application") || !date.find()) return false;
        state.firmware = date.group();
        state.annex = header.contains("usr-b") || header.contains("annexb") ? "annexb" : "annexa";
        log.add("flashed " + image.length + " bytes, firmware " + state.firmware);
        return true;
    }
}

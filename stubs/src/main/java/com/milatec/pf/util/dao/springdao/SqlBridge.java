package com.milatec.pf.util.dao.springdao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Part of the platform's data access stand-in: rewrites, at run time, the Oracle forms of the
 * project's SQL that H2 in Oracle mode does not take, and only those:
 * <ul>
 * <li>{@code table@dblink}: the link is dropped (one database here);</li>
 * <li>{@code a.x = b.y(+)} outer joins in a FROM list: the optional table becomes a LEFT JOIN
 * with those conditions as its ON clause;</li>
 * <li>{@code START WITH ... CONNECT BY [PRIOR] ...} over one table or subquery: a recursive
 * common table expression walks the hierarchy, and the query's WHERE, ORDER BY etc. apply to
 * the rows it finds (as Oracle applies them after the walk); a row reached twice comes twice,
 * as in Oracle;</li>
 * <li>{@code rownum} in a select list beside an analytic function (H2 then numbers every row
 * with the count): {@code row_number() over ()}.</li>
 * <li>{@code GROUP BY ROLLUP(...)}: a union of the groupings it stands for;</li>
 * <li>{@code min(a.x) x ... group by x}: {@code group by a.x} (H2 would take the aggregate's alias);</li>
 * <li>{@code insert into table alias (alias.col, ...)}: the alias is dropped;</li>
 * <li>the database's id function called as a bare {@code newid}: {@code newid()}.</li>
 * <li>{@code table(pkg.fn(...))}, a table function in a collection expression: {@code pkg.fn(...)}.</li>
 * <li>{@code end_bill_no-bgn_bill_no}, the difference of two zero-padded bill number texts (Oracle
 * turns them into numbers): {@code to_number(end_bill_no)-to_number(bgn_bill_no)}.</li>
 * <li>{@code a FULL JOIN b}: the union of {@code a LEFT JOIN b} and {@code a RIGHT JOIN b}.</li>
 * <li>{@code (a, b, '') not in (select x, y, z ...)}: Oracle takes {@code ''} for null and answers
 * true where a or b matches no row (H2 answers unknown): {@code (a, b) not in (select x, y ...)}.</li>
 * <li>{@code select top n start at m ...}, the paging of the offline client's database (the offbs
 * services): {@code select ... offset m-1 rows fetch next n rows only}.</li>
 * </ul>
 * The SQL is split into tokens and parenthesised groups; each query block is rewritten after the
 * groups inside it, and text without these forms comes back as it was.
 */
class SqlBridge {

	private static final Pattern DBLINK = Pattern.compile("([\\p{L}_][\\p{L}\\p{N}_$#]*(?:\\.[\\p{L}_][\\p{L}\\p{N}_$#]*)?)@[\\p{L}_][\\p{L}\\p{N}_$#.]*");

	private static final int WS = 0, STR = 1, WORD = 2, SYM = 3, GROUP = 4;

	private static class Item {
		int type;
		String text; // for a group: its content, already rewritten

		Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		boolean is(String word) {
			return type == WORD && text.equalsIgnoreCase(word);
		}

		boolean isOuterMark() {
			return type == GROUP && text.trim().equals("+");
		}

		public String toString() {
			return type == GROUP ? "(" + text + ")" : text;
		}
	}

	private final Connection conn;
	private int cteCount;
	private int pos;
	private String sql;

	private SqlBridge(Connection conn, String sql) {
		this.conn = conn;
		this.sql = sql;
	}

	/** sql with the Oracle forms above rewritten; conn reads the columns a hierarchy walks. */
	static String rewrite(String sql, Connection conn) throws SQLException {
		java.util.regex.Matcher top = TOP_START_AT.matcher(sql);
		if (top.lookingAt())
			sql = "select " + sql.substring(top.end()) + " offset " + (Long.parseLong(top.group(2)) - 1)
					+ " rows fetch next " + top.group(1) + " rows only";
		String lower = sql.toLowerCase();
		if (TABLE_FN.matcher(sql).find())
			sql = dropTableCollection(sql);
		if (lower.indexOf("newid") >= 0)
			sql = callNewid(sql);
		if (BILL_NO_DIFF.matcher(sql).find())
			sql = billNoDiff(sql);
		if (FULL_JOIN.matcher(sql).find())
			sql = fullJoin(sql);
		if (sql.indexOf("''") >= 0)
			sql = nullInRowNotIn(sql);
		if (lower.indexOf("instr(") >= 0)
			sql = INSTR_FIRST.matcher(sql).replaceAll("instr($1,$2,$3)");
		if (lower.indexOf("group") >= 0)
			sql = groupByAggregateAlias(sql);
		java.util.regex.Matcher ins = INSERT_ALIAS.matcher(sql);
		if (ins.lookingAt() && !ins.group(2).matches("(?i)values|select|with")) {
			int close = sql.indexOf(')', ins.end());
			sql = ins.group(1) + " (" + sql.substring(ins.end(), close).replaceAll("(?i)\\b" + ins.group(2) + "\\.", "")
					+ sql.substring(close);
		}
		boolean link = sql.indexOf('@') >= 0, outer = lower.matches("(?s).*\\(\\s*\\+\\s*\\).*");
		boolean tree = lower.matches("(?s).*\\bconnect\\s+by\\b.*");
		boolean rownum = lower.indexOf("rownum") >= 0 && lower.matches("(?s).*\\bover\\s*\\(.*");
		boolean rollup = lower.matches("(?s).*\\bgroup\\s+by\\s+rollup\\s*\\(.*");
		if (!link && !outer && !tree && !rownum && !rollup)
			return sql;
		if (link)
			sql = dropLinks(sql);
		if (!outer && !tree && !rownum && !rollup)
			return sql;
		SqlBridge b = new SqlBridge(conn, sql);
		return b.level(b.parse());
	}

	private static final Pattern GROUP_BY = Pattern.compile("(?is)\\bgroup\\s+by\\s+");

	private static final Pattern AGGREGATE_ALIAS = Pattern.compile("(?i)\\b(?:max|min|sum|avg|count)\\s*\\(\\s*(\\w+)\\.(\\w+)\\s*\\)\\s+(?:as\\s+)?(\\w+)");

	/**
	 * min(a.x) x ... group by x: Oracle groups by the column x, H2 takes x for the alias of the
	 * aggregate and refuses it; the group by names the column with its table (a.x).
	 */
	private static String groupByAggregateAlias(String sql) {
		java.util.regex.Matcher g = GROUP_BY.matcher(sql);
		if (!g.find())
			return sql;
		String tail = sql.substring(g.end());
		java.util.regex.Matcher m = AGGREGATE_ALIAS.matcher(sql.substring(0, g.start()));
		while (m.find())
			if (m.group(2).equalsIgnoreCase(m.group(3)))
				tail = tail.replaceFirst("(?i)(^|[\\s,])" + m.group(3) + "\\b(?![.(])", "$1" + m.group(1) + "." + m.group(3));
		return sql.substring(0, g.end()) + tail;
	}

	private static final Pattern TOP_START_AT = Pattern.compile("(?is)\\s*select\\s+top\\s+(\\d+)\\s+start\\s+at\\s+(\\d+)\\s");

	/** Oracle's instr(s, t, start, 1): the first occurrence, H2's three-argument instr. */
	private static final Pattern INSTR_FIRST = Pattern.compile("(?i)\\binstr\\(([^(),']+),\\s*('(?:[^']|'')*'|[^(),']+),\\s*([^(),']+),\\s*1\\s*\\)");

	private static final Pattern BILL_NO_DIFF = Pattern.compile("(?i)((?:\\w+\\.)?end_bill_no)\\s*-\\s*((?:\\w+\\.)?bgn_bill_no)\\b");

	/** end_bill_no-bgn_bill_no to to_number(end_bill_no)-to_number(bgn_bill_no), outside literals. */
	private static String billNoDiff(String sql) {
		String[] parts = sql.split("'", -1);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
			out.append(i == 0 ? "" : "'").append(i % 2 == 1 ? parts[i]
					: BILL_NO_DIFF.matcher(parts[i]).replaceAll("to_number($1)-to_number($2)"));
		return out.toString();
	}

	private static final Pattern INSERT_ALIAS = Pattern.compile("(?is)(\\s*insert\\s+into\\s+[\\w$#.]+)\\s+(\\w+)\\s*\\(");

	/** A bare word newid, outside string literals, becomes the call newid(). */
	private static String callNewid(String sql) {
		StringBuffer out = new StringBuffer();
		String[] parts = sql.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			// even parts lie outside literals (a doubled '' leaves an empty even part between)
			out.append(i == 0 ? "" : "'").append(i % 2 == 1 ? parts[i]
					: parts[i].replaceAll("(?i)(?<![\\w$#.])newid(?![\\w$#])(?!\\s*\\()", "newid()"));
		}
		return out.toString();
	}

	private static final Pattern ROW_NOT_IN = Pattern.compile("(?i)\\(([^()']*''[^()']*)\\)(\\s*not\\s+in\\s*\\(\\s*select\\s+)([^()']*?)(\\s+from\\b)");

	/** (a, b, '') not in (select x, y, z from ...): the null element and its column are left out. */
	private static String nullInRowNotIn(String sql) {
		java.util.regex.Matcher m = ROW_NOT_IN.matcher(sql);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String[] row = m.group(1).split(","), cols = m.group(3).split(",");
			StringBuilder r = new StringBuilder(), c = new StringBuilder();
			for (int i = 0; row.length == cols.length && i < row.length; i++)
				if (!row[i].trim().equals("''")) {
					r.append(r.length() == 0 ? "" : ",").append(row[i]);
					c.append(c.length() == 0 ? "" : ",").append(cols[i]);
				}
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(r.length() == 0 ? m.group()
					: "(" + r + ")" + m.group(2) + c + m.group(4)));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static final Pattern FULL_JOIN = Pattern.compile("(?i)\\bfull\\s+(?:outer\\s+)?join\\b");

	private static final Pattern INSERT_SELECT = Pattern.compile("(?is)\\s*insert\\s+into\\s+[\\w.$#]+\\s*(?:\\([^()]*\\))?\\s*(?=select\\b)");

	/**
	 * a FULL JOIN b (H2 has none): the select holding it becomes the union of its LEFT JOIN and its
	 * RIGHT JOIN, outside string literals (the select of an INSERT ... SELECT too); a select with its
	 * own ORDER BY stays as it is.
	 */
	private static String fullJoin(String sql) {
		java.util.regex.Matcher m = FULL_JOIN.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			int depth = 0, start = 0, end = sql.length();
			boolean str = false;
			int[] open = new int[sql.length() + 1];
			for (int i = 0; i < m.start(); i++) {
				char ch = sql.charAt(i);
				if (ch == '\'')
					str = !str;
				else if (!str && ch == '(')
					open[++depth] = i + 1;
				else if (!str && ch == ')')
					depth--;
			}
			from = m.end();
			if (str)
				continue;
			start = depth > 0 ? open[depth] : 0;
			java.util.regex.Matcher ins = INSERT_SELECT.matcher(sql);
			if (depth == 0 && ins.lookingAt())
				start = ins.end();
			for (int i = m.end(), d = 0; i < sql.length() && end == sql.length(); i++) {
				char ch = sql.charAt(i);
				if (ch == '\'')
					str = !str;
				else if (!str && ch == '(')
					d++;
				else if (!str && ch == ')' && d-- == 0)
					end = i;
			}
			String scope = sql.substring(start, end);
			if (!scope.trim().toLowerCase().startsWith("select") || scope.toLowerCase().matches("(?s).*\\border\\s+by\\b[^)]*"))
				continue;
			int at = m.start() - start, len = m.end() - m.start();
			String union = scope.substring(0, at) + "left join" + scope.substring(at + len) + " union "
					+ scope.substring(0, at) + "right join" + scope.substring(at + len);
			sql = sql.substring(0, start) + union + sql.substring(end);
			m = FULL_JOIN.matcher(sql);
			from = 0;
		}
		return sql;
	}

	private static final Pattern TABLE_FN = Pattern.compile("(?i)\\btable\\s*\\(\\s*[\\p{L}_][\\w$#]*(?:\\.[\\p{L}_][\\w$#]*)?\\s*\\(");

	/** table(fn(...)) to fn(...), outside string literals. */
	private static String dropTableCollection(String sql) {
		java.util.regex.Matcher m = TABLE_FN.matcher(sql);
		int from = 0;
		while (m.find(from)) {
			int quotes = 0;
			for (int i = 0; i < m.start(); i++)
				if (sql.charAt(i) == '\'')
					quotes++;
			int open = sql.indexOf('(', m.start());
			if (quotes % 2 != 0) {
				from = open + 1;
				continue;
			}
			int depth = 0, close = -1;
			boolean str = false;
			for (int i = open; i < sql.length() && close < 0; i++) {
				char ch = sql.charAt(i);
				if (ch == '\'')
					str = !str;
				else if (!str && ch == '(')
					depth++;
				else if (!str && ch == ')' && --depth == 0)
					close = i;
			}
			if (close < 0)
				break;
			from = m.start();
			sql = sql.substring(0, from) + sql.substring(open + 1, close) + sql.substring(close + 1);
			m = TABLE_FN.matcher(sql);
		}
		return sql;
	}

	/** Drops @link after table names, outside string literals. */
	private static String dropLinks(String sql) {
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < sql.length()) {
			int q = sql.indexOf('\'', i);
			String part = q < 0 ? sql.substring(i) : sql.substring(i, q);
			out.append(DBLINK.matcher(part).replaceAll("$1"));
			if (q < 0)
				break;
			int end = q + 1;
			while (end < sql.length()) {
				if (sql.charAt(end) == '\'') {
					if (end + 1 < sql.length() && sql.charAt(end + 1) == '\'') {
						end += 2;
						continue;
					}
					break;
				}
				end++;
			}
			out.append(sql, q, Math.min(end + 1, sql.length()));
			i = end + 1;
		}
		return out.toString();
	}

	/** Tokens up to the closing parenthesis of the current group (or the end). */
	private List parse() throws SQLException {
		List items = new ArrayList();
		while (pos < sql.length()) {
			char c = sql.charAt(pos);
			int start = pos;
			if (c == ')') {
				pos++;
				return items;
			} else if (c == '(') {
				pos++;
				items.add(new Item(GROUP, level(parse())));
			} else if (Character.isWhitespace(c)) {
				while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos)))
					pos++;
				items.add(new Item(WS, sql.substring(start, pos)));
			} else if (c == '-' && sql.startsWith("--", pos)) {
				while (pos < sql.length() && sql.charAt(pos) != '\n')
					pos++;
				items.add(new Item(WS, sql.substring(start, pos)));
			} else if (c == '\'' || c == '"') {
				pos++;
				while (pos < sql.length()) {
					if (sql.charAt(pos) == c) {
						if (pos + 1 < sql.length() && sql.charAt(pos + 1) == c) {
							pos += 2;
							continue;
						}
						break;
					}
					pos++;
				}
				pos = Math.min(pos + 1, sql.length());
				items.add(new Item(c == '\'' ? STR : WORD, sql.substring(start, pos)));
			} else if (isWordChar(c)) {
				while (pos < sql.length() && isWordChar(sql.charAt(pos)))
					pos++;
				items.add(new Item(WORD, sql.substring(start, pos)));
			} else {
				pos++;
				items.add(new Item(SYM, String.valueOf(c)));
			}
		}
		return items;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.';
	}

	/** The text of one level: its query blocks (split at set operators) rewritten. */
	private String level(List items) throws SQLException {
		StringBuffer out = new StringBuffer();
		int from = 0;
		for (int i = 0; i <= items.size(); i++) {
			boolean op = i < items.size() && (((Item) items.get(i)).is("union") || ((Item) items.get(i)).is("intersect")
					|| ((Item) items.get(i)).is("minus") || ((Item) items.get(i)).is("except"));
			if (op || i == items.size()) {
				out.append(block(items.subList(from, i)));
				if (op)
					out.append(((Item) items.get(i)).text);
				from = i + 1;
			}
		}
		return out.toString();
	}

	private String block(List items) throws SQLException {
		if (find(items, "select", 0) < 0)
			return text(items, 0, items.size());
		items = new ArrayList(items);
		fixRownum(items);
		String s = outerJoins(items);
		if (s == null && find(items, "connect", 0) >= 0)
			s = connectBy(items);
		if (s == null && find(items, "rollup", 0) >= 0)
			s = rollup(items);
		return s != null ? s : text(items, 0, items.size());
	}

	// ---------------------------------------------------------------- GROUP BY ROLLUP

	/**
	 * A query ending in GROUP BY ROLLUP(e1, ..., en): the union of the query grouped by e1..ek for k
	 * from n down to 0, with ek+1..en of its select list null (groups, their subtotals, the total).
	 */
	private String rollup(List items) {
		int sel = find(items, "select", 0), fromAt = find(items, "from", sel), groupAt = find(items, "group", fromAt);
		int by = groupAt < 0 ? -1 : nextWord(items, groupAt, "by");
		int roll = by < 0 ? -1 : nextWord(items, by, "rollup");
		int args = roll < 0 ? -1 : nextGroup(items, roll);
		if (args < 0 || text(items, args + 1, items.size()).trim().length() > 0)
			return null;
		List exprs = new ArrayList();
		String g = ((Item) items.get(args)).text + ",";
		for (int i = 0, depth = 0, start = 0; i < g.length(); i++) {
			char c = g.charAt(i);
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (c == ',' && depth == 0) {
				exprs.add(g.substring(start, i).trim());
				start = i + 1;
			}
		}
		String list = text(items, sel + 1, fromAt), body = text(items, fromAt, groupAt);
		StringBuffer out = new StringBuffer();
		for (int k = exprs.size(); k >= 0; k--) {
			String l = list;
			for (int j = exprs.size() - 1; j >= k; j--)
				l = Pattern.compile("(?<![\\w$#.])" + Pattern.quote((String) exprs.get(j)) + "(?![\\w$#])").matcher(l).replaceAll("null");
			out.append(k == exprs.size() ? "" : " union all ").append(text(items, 0, sel + 1)).append(l).append(body);
			for (int j = 0; j < k; j++)
				out.append(j == 0 ? " group by " : ", ").append(exprs.get(j));
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- rownum beside analytics

	private void fixRownum(List items) {
		int sel = find(items, "select", 0), fromAt = find(items, "from", sel);
		int end = fromAt < 0 ? items.size() : fromAt;
		boolean analytic = false;
		for (int i = sel; i < end; i++)
			if (((Item) items.get(i)).is("over") && nextGroup(items, i) >= 0)
				analytic = true;
		if (!analytic)
			return;
		for (int i = sel; i < end; i++)
			if (((Item) items.get(i)).is("rownum"))
				items.set(i, new Item(WORD, "row_number() over ()"));
	}

	// ---------------------------------------------------------------- (+) outer joins

	private String outerJoins(List items) {
		int sel = find(items, "select", 0);
		int fromAt = find(items, "from", sel);
		int whereAt = find(items, "where", fromAt);
		if (fromAt < 0 || whereAt < 0)
			return null;
		int fromEnd = whereAt;
		int whereEnd = clauseEnd(items, whereAt + 1);
		boolean marked = false;
		for (int i = whereAt; i < whereEnd; i++)
			if (((Item) items.get(i)).isOuterMark())
				marked = true;
		if (!marked)
			return null;

		// the FROM items and their names
		List tables = split(items, fromAt + 1, fromEnd, ",");
		List names = new ArrayList();
		for (int t = 0; t < tables.size(); t++)
			names.add(names((List) tables.get(t)));

		// the WHERE conditions: those with (+) go to the ON clause of their optional table
		List conds = conjuncts(items, whereAt + 1, whereEnd);
		if (conds == null)
			return null;
		List[] on = new List[tables.size()];
		List rest = new ArrayList();
		for (int k = 0; k < conds.size(); k++) {
			List cond = (List) conds.get(k);
			String alias = null;
			List clean = new ArrayList();
			for (int i = 0; i < cond.size(); i++) {
				Item it = (Item) cond.get(i);
				if (!it.isOuterMark()) {
					clean.add(it);
					continue;
				}
				Item w = previousWord(cond, i);
				String a = w == null ? null : qualifier(w.text);
				if (a == null || (alias != null && !alias.equalsIgnoreCase(a)))
					return null;
				alias = a;
			}
			if (alias == null) {
				rest.add(text(cond, 0, cond.size()).trim());
				continue;
			}
			int t = tableOf(names, alias);
			if (t < 0)
				return null;
			if (on[t] == null)
				on[t] = new ArrayList();
			on[t].add(clean);
		}

		// required tables first, then each optional one once the tables its ON names are in
		StringBuffer from = new StringBuffer();
		Set placed = new HashSet();
		for (int t = 0; t < tables.size(); t++) {
			if (on[t] != null)
				continue;
			from.append(from.length() == 0 ? " " : " cross join ").append(text((List) tables.get(t), 0, ((List) tables.get(t)).size()).trim());
			placed.add(new Integer(t));
		}
		boolean progress = true;
		while (progress && placed.size() < tables.size()) {
			progress = false;
			for (int t = 0; t < tables.size(); t++) {
				if (placed.contains(new Integer(t)))
					continue;
				boolean ready = true;
				StringBuffer cond = new StringBuffer();
				for (int k = 0; k < on[t].size(); k++) {
					List c = (List) on[t].get(k);
					for (int i = 0; i < c.size(); i++) {
						Item it = (Item) c.get(i);
						String q = it.type == WORD ? qualifier(it.text) : null;
						int other = q == null ? -1 : tableOf(names, q);
						if (other >= 0 && other != t && !placed.contains(new Integer(other)))
							ready = false;
					}
					cond.append(k == 0 ? "" : " and ").append(text(c, 0, c.size()).trim());
				}
				if (!ready)
					continue;
				from.append(" left join ").append(text((List) tables.get(t), 0, ((List) tables.get(t)).size()).trim()).append(" on ").append(cond);
				placed.add(new Integer(t));
				progress = true;
			}
		}
		if (placed.size() < tables.size())
			return null;

		StringBuffer out = new StringBuffer(text(items, 0, fromAt + 1));
		out.append(from);
		if (!rest.isEmpty()) {
			out.append(" where ");
			for (int k = 0; k < rest.size(); k++)
				out.append(k == 0 ? "" : " and ").append(rest.get(k));
		}
		out.append(" ").append(text(items, whereEnd, items.size()));
		return out.toString();
	}

	/** The names a FROM item goes by: its alias, or its table name (with and without schema). */
	private static List names(List table) {
		List words = new ArrayList();
		for (int i = 0; i < table.size(); i++) {
			Item it = (Item) table.get(i);
			if (it.type == WORD && !it.is("as"))
				words.add(it.text);
		}
		List names = new ArrayList();
		if (words.isEmpty())
			return names;
		String last = (String) words.get(words.size() - 1);
		names.add(last);
		if (words.size() == 1 && last.indexOf('.') >= 0)
			names.add(last.substring(last.lastIndexOf('.') + 1));
		return names;
	}

	private static int tableOf(List names, String alias) {
		for (int t = 0; t < names.size(); t++) {
			List n = (List) names.get(t);
			for (int i = 0; i < n.size(); i++)
				if (((String) n.get(i)).equalsIgnoreCase(alias))
					return t;
		}
		return -1;
	}

	/** The AND-ed conditions of a WHERE clause; null when it has a top-level OR. */
	private static List conjuncts(List items, int from, int to) {
		List conds = new ArrayList();
		List cur = new ArrayList();
		boolean between = false;
		for (int i = from; i < to; i++) {
			Item it = (Item) items.get(i);
			if (it.is("or"))
				return null;
			if (it.is("between"))
				between = true;
			if (it.is("and")) {
				if (between) {
					between = false;
				} else {
					conds.add(cur);
					cur = new ArrayList();
					continue;
				}
			}
			cur.add(it);
		}
		conds.add(cur);
		List out = new ArrayList();
		for (int k = 0; k < conds.size(); k++)
			if (text((List) conds.get(k), 0, ((List) conds.get(k)).size()).trim().length() > 0)
				out.add(conds.get(k));
		return out;
	}

	// ---------------------------------------------------------------- START WITH / CONNECT BY

	private String connectBy(List items) throws SQLException {
		int sel = find(items, "select", 0);
		int fromAt = find(items, "from", sel);
		if (fromAt < 0)
			return null;
		int fromEnd = clauseEnd(items, fromAt + 1);
		int whereAt = -1, whereEnd = -1, startAt = -1, startEnd = -1, connAt = -1, connEnd = -1;
		int i = fromEnd;
		int restAt = items.size();
		while (i < items.size()) {
			Item it = (Item) items.get(i);
			int end = clauseEnd(items, i + 1);
			if (it.is("where")) {
				whereAt = i;
				whereEnd = end;
			} else if (it.is("start")) {
				startAt = nextWord(items, i, "with");
				startEnd = end;
			} else if (it.is("connect")) {
				connAt = nextWord(items, i, "by");
				connEnd = end;
			} else if (it.type != WS) {
				restAt = i;
				break;
			}
			i = end;
		}
		if (connAt < 0 || split(items, fromAt + 1, fromEnd, ",").size() != 1)
			return null;

		String fromText = text(items, fromAt + 1, fromEnd).trim();
		List names = names(items.subList(fromAt + 1, fromEnd));
		String q = (String) names.get(0);
		if (q.indexOf('.') >= 0)
			q = q.substring(q.lastIndexOf('.') + 1);
		// a bare table name gets its own name as alias, so both parts of the walk can name it
		String self = onlyWord(items, fromAt + 1, fromEnd) ? fromText + " " + q : fromText;

		// the columns the walk carries
		List cols = new ArrayList();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("select " + q + ".* from " + self + " where 1=0");
			ResultSetMetaData md = rs.getMetaData();
			for (int c = 1; c <= md.getColumnCount(); c++)
				cols.add("\"" + md.getColumnLabel(c) + "\"");
			rs.close();
		} finally {
			st.close();
		}
		String cte = "connect_by_" + (++cteCount);

		// the link condition: PRIOR x names the parent row (the walk so far), the rest the child
		StringBuffer link = new StringBuffer();
		List cond = new ArrayList(items.subList(connAt + 1, connEnd));
		for (int k = 0; k < cond.size(); k++) {
			Item it = (Item) cond.get(k);
			if (it.is("nocycle"))
				continue;
			if (it.is("prior")) {
				Item w = null;
				for (k++; k < cond.size() && (w = (Item) cond.get(k)).type == WS; k++)
					;
				if (w == null || w.type != WORD)
					return null;
				String col = w.text.substring(w.text.lastIndexOf('.') + 1);
				link.append(cte).append('.').append(col);
			} else if (it.type == WORD && qualifier(it.text) == null && !isKeyword(it.text) && !Character.isDigit(it.text.charAt(0))
					&& nextGroup(cond, k) < 0) {
				link.append(q).append('.').append(it.text);
			} else {
				link.append(it.toString());
			}
		}
		String start = startAt < 0 ? "1=1" : text(items, startAt + 1, startEnd).trim();

		StringBuffer out = new StringBuffer(text(items, 0, fromAt + 1));
		out.append(" (with recursive ").append(cte).append('(');
		for (int c = 0; c < cols.size(); c++)
			out.append(c == 0 ? "" : ",").append(cols.get(c));
		out.append(") as (select ").append(q).append(".* from ").append(self).append(" where ").append(start);
		out.append(" union all select ").append(q).append(".* from ").append(self).append(", ").append(cte);
		out.append(" where ").append(link.toString().trim()).append(") select * from ").append(cte).append(") ").append(q).append(' ');
		if (whereAt >= 0)
			out.append(text(items, whereAt, whereEnd)).append(' ');
		out.append(text(items, restAt, items.size()));
		return out.toString();
	}

	private static boolean onlyWord(List items, int from, int to) {
		int words = 0;
		for (int i = from; i < to; i++) {
			Item it = (Item) items.get(i);
			if (it.type == WORD)
				words++;
			else if (it.type != WS)
				return false;
		}
		return words == 1;
	}

	private static boolean isKeyword(String w) {
		String k = w.toLowerCase();
		return k.equals("and") || k.equals("or") || k.equals("not") || k.equals("null") || k.equals("is") || k.equals("in")
				|| k.equals("like") || k.equals("between") || k.equals("exists") || k.equals("nocycle");
	}

	// ---------------------------------------------------------------- helpers

	/** Index of the top-level word at or after from (-1 when from is -1 or there is none). */
	private static int find(List items, String word, int from) {
		if (from < 0)
			return -1;
		for (int i = from; i < items.size(); i++)
			if (((Item) items.get(i)).is(word))
				return i;
		return -1;
	}

	/** Where the clause starting at from ends: at the next clause keyword, or the end. */
	private static int clauseEnd(List items, int from) {
		for (int i = from; i < items.size(); i++) {
			Item it = (Item) items.get(i);
			if (it.is("where") || it.is("group") || it.is("order") || it.is("having") || it.is("connect") || it.is("start"))
				return i;
		}
		return items.size();
	}

	private static int nextWord(List items, int i, String word) {
		for (int k = i + 1; k < items.size(); k++) {
			Item it = (Item) items.get(k);
			if (it.type != WS)
				return it.is(word) ? k : -1;
		}
		return -1;
	}

	private static int nextGroup(List items, int i) {
		for (int k = i + 1; k < items.size(); k++) {
			Item it = (Item) items.get(k);
			if (it.type != WS)
				return it.type == GROUP ? k : -1;
		}
		return -1;
	}

	private static Item previousWord(List items, int i) {
		for (int k = i - 1; k >= 0; k--) {
			Item it = (Item) items.get(k);
			if (it.type != WS)
				return it.type == WORD ? it : null;
		}
		return null;
	}

	/** The part of a.b before the last dot, or null. */
	private static String qualifier(String word) {
		int dot = word.lastIndexOf('.');
		return dot > 0 ? word.substring(0, dot) : null;
	}

	private static List split(List items, int from, int to, String sym) {
		List parts = new ArrayList();
		List cur = new ArrayList();
		for (int i = from; i < to; i++) {
			Item it = (Item) items.get(i);
			if (it.type == SYM && it.text.equals(sym)) {
				parts.add(cur);
				cur = new ArrayList();
			} else {
				cur.add(it);
			}
		}
		parts.add(cur);
		return parts;
	}

	private static String text(List items, int from, int to) {
		StringBuffer sb = new StringBuffer();
		for (int i = from; i < to; i++)
			sb.append(items.get(i).toString());
		return sb.toString();
	}
}

package td.olap.engine.query.shell;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a script of statements separated by ";" in one GroovyShell. The "select ..." part of a
 * statement (after any "name=" assignments) is run as TQL through TQL_Exe, and gives its
 * QueryEngineResult; every other statement is Groovy over the names bound so far. For example
 * "a=select * from d.c where (city='x');a.results[0].value" returns the first result's value.
 */
public class QueryEngineShell {

	// Leading "name=" assignments (possibly chained), then the TQL text.
	private static final Pattern TQL = Pattern.compile(
			"^((?:\\s*[A-Za-z_]\\w*\\s*=)*)\\s*((?i)select\\b.*)$", Pattern.DOTALL);

	public Object run(String script) {
		Binding binding = new Binding();
		GroovyShell shell = new GroovyShell(binding);
		Object result = null;
		String[] statements = script.split(";");
		for (int i = 0; i < statements.length; i++) {
			String statement = statements[i];
			if (statement.trim().isEmpty()) {
				continue;
			}
			Matcher m = TQL.matcher(statement);
			if (m.matches()) {
				// The TQL text goes through the binding, so its quotes never meet Groovy syntax.
				String var = "_tql" + i;
				binding.setVariable(var, m.group(2));
				statement = m.group(1) + " new td.olap.engine.query.antlr.exe.TQL_Exe().select(null, " + var + ")";
			}
			result = shell.evaluate(statement);
		}
		return result;
	}

}

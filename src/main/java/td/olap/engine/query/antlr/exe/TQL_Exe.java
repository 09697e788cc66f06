package td.olap.engine.query.antlr.exe;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;

import td.olap.engine.query.bean.QueryEngineResult;

public class TQL_Exe {

	private tqlLexer lexer;
	private tqlParser parser;

	/**
	 * A syntax error is thrown to the caller as a RecognitionException. The lexer and parser fields
	 * are replaced on every call, so one instance should not run queries concurrently.
	 */
	public QueryEngineResult select(String batch, String tql) throws Exception {
		QueryEngineResult qeResult = new QueryEngineResult();
		lexer = new tqlLexer(new ANTLRStringStream(tql));
		parser = new tqlParser(new CommonTokenStream(lexer));
		System.out.println(tql);
		qeResult = parser.select(batch);
		return qeResult;
	}

	public static void main(String[] args) {
		TQL_Exe p = new TQL_Exe();
		try {
			p.select(
					null,
					"select * from cubename where time not in (1)");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

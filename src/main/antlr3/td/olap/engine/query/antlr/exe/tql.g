grammar tql;

options {
	language = Java;
}

@header {
package td.olap.engine.query.antlr.exe;

import java.util.ArrayList;
import java.util.List;

import td.olap.engine.query.bean.ParameterBean;
import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.factory.TQLFactory;
import td.olap.engine.query.inter.QueryParam;
}

@lexer::header {
package td.olap.engine.query.antlr.exe;
}

@members {
	// No recovery: a syntax error is thrown to the caller (TQL_Exe.select).
	@Override
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	@Override
	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

// select (* | name, ...) from [domain.]cube [where condition] [group by name, ...]
// [order by name, ... [asc|desc]] [limit n] [;]
select[String batch] returns [QueryEngineResult result] throws Exception
@init {
	ParameterBean bean = new ParameterBean();
}
	:	SELECT ('*' | name (',' name)*)
		FROM (d=ID '.' {bean.setDomain($d.text);})? c=ID {bean.setCube($c.text);}
		(WHERE cond=condition {
			final String param = $cond.text;
			bean.setQueryparam(new QueryParam() {
				public String getParam() {
					return param;
				}
			});
		})?
		(GROUP BY {bean.setGroupby(new ArrayList<String>());}
			g=name {bean.getGroupby().add($g.text);}
			(',' g=name {bean.getGroupby().add($g.text);})*)?
		(ORDER BY {bean.setOrderby(new ArrayList<String>()); bean.setOrder(1);}
			o=name {bean.getOrderby().add($o.text);}
			(',' o=name {bean.getOrderby().add($o.text);})*
			(ASC | DESC {bean.setOrder(-1);})?)?
		(LIMIT n=NUMBER {bean.setLimit(Integer.valueOf($n.text));})?
		';'? EOF
		{$result = new TQLFactory().query(batch, bean);}
	;

name
	:	ID ('.' ID)*
	;

condition
	:	andCondition (OR andCondition)*
	;

andCondition
	:	notCondition (AND notCondition)*
	;

notCondition
	:	NOT notCondition
	|	'(' condition ')'
	|	predicate
	;

predicate
	:	name
		(	('=' | '!=' | '<>' | '<' | '>' | '<=' | '>=') value
		|	NOT? IN '(' value (',' value)* ')'
		|	NOT? LIKE value
		|	IS NOT? NULL
		)
	;

value
	:	'-'? NUMBER
	|	STRING
	;

SELECT	:	('s'|'S')('e'|'E')('l'|'L')('e'|'E')('c'|'C')('t'|'T');
FROM	:	('f'|'F')('r'|'R')('o'|'O')('m'|'M');
WHERE	:	('w'|'W')('h'|'H')('e'|'E')('r'|'R')('e'|'E');
GROUP	:	('g'|'G')('r'|'R')('o'|'O')('u'|'U')('p'|'P');
ORDER	:	('o'|'O')('r'|'R')('d'|'D')('e'|'E')('r'|'R');
BY	:	('b'|'B')('y'|'Y');
ASC	:	('a'|'A')('s'|'S')('c'|'C');
DESC	:	('d'|'D')('e'|'E')('s'|'S')('c'|'C');
LIMIT	:	('l'|'L')('i'|'I')('m'|'M')('i'|'I')('t'|'T');
AND	:	('a'|'A')('n'|'N')('d'|'D');
OR	:	('o'|'O')('r'|'R');
NOT	:	('n'|'N')('o'|'O')('t'|'T');
IN	:	('i'|'I')('n'|'N');
LIKE	:	('l'|'L')('i'|'I')('k'|'K')('e'|'E');
IS	:	('i'|'I')('s'|'S');
NULL	:	('n'|'N')('u'|'U')('l'|'L')('l'|'L');

ID	:	('a'..'z'|'A'..'Z'|'_') ('a'..'z'|'A'..'Z'|'_'|'0'..'9')*;
NUMBER	:	('0'..'9')+ ('.' ('0'..'9')+)?;
// The quotes stay part of the text, so they reach the condition as written.
STRING	:	'\'' (~'\'')* '\'';
// Hidden, not skipped, so the condition text keeps its spaces.
WS	:	(' '|'\t'|'\r'|'\n')+ {$channel = HIDDEN;};
// Any other character becomes a token the parser rejects.
ERRCHAR	:	.;

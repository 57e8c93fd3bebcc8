package com.obmerex.shuffle;

import com.obmerex.shuffle.rule.Rule;

/**
 * 议程项，目前仅仅保存对应的规则
 */
public class AgendaItem
{
	private Rule rule;

	/**
	 * Package-private, so only classes in com.obmerex.shuffle create items.
	 */
	AgendaItem(Rule aRule)
	{
		rule = aRule;
	}
}

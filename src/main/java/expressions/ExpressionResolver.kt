package expressions

/** Resolves the expressions of layout items. */
class ExpressionResolver

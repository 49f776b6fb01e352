/*
 * The desktop-integration pages' callback: hands the return object to the function, named by the
 * page's disCallback parameter, of the page that opened this one (its opener, or the page whose
 * frame holds it).
 */
var oracle = window.oracle || {};
oracle.wcc = oracle.wcc || {};
oracle.wcc.adf = oracle.wcc.adf || {};
oracle.wcc.adf.dis = {
  _invokeDisCallback: function (disCallback, returnObj) {
    var host = window.opener || window.parent;
    host[disCallback](returnObj);
  }
};

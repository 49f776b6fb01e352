/*
 * The pages' own client script: the functions under oracle.wcc.adf that the beans send to the
 * browser (through ExtendedRenderKitService.addScript), after a page or a post has been rendered.
 * Trinidad runs all of a response's scripts as one, so a function missing here stops every script
 * after it. A client event goes to the server as the host stand-in takes it: a post of the page's
 * form with "<componentId>:event" and the parameters "<componentId>:param.NAME" (text),
 * ":number.NAME", ":boolean.NAME" and ":json.NAME" (lists and objects). oracle.wcc.adf.dis stays
 * in dis/dis.js.
 */
var oracle = window.oracle || {};
oracle.wcc = oracle.wcc || {};
oracle.wcc.adf = oracle.wcc.adf || {};

oracle.wcc.adf.util = {
  /** @return The element a component rendered under its client id, or null. */
  element: function (componentId) {
    return componentId ? document.getElementById(componentId) : null;
  },

  /** @return The component's own field or link: the element itself or the first one inside it. */
  control: function (componentId, tags) {
    var element = oracle.wcc.adf.util.element(componentId);
    if (!element || tags.indexOf(element.tagName) >= 0)
      return element;
    var found = element.querySelectorAll(tags.join(','));
    return found.length > 0 ? found[0] : null;
  },

  /** @return The component's text field. */
  field: function (componentId) {
    return oracle.wcc.adf.util.control(componentId, ['INPUT', 'TEXTAREA']);
  },

  /** @return The form the element is in (the element itself when it is one), or null. */
  form: function (element) {
    while (element && element.tagName != 'FORM')
      element = element.parentNode;
    return element;
  },

  /**
   * @return The nearest element around the element that is a component's own (not one of the
   *   elements Trinidad adds, with "__" or "::" in its id), or null.
   */
  panel: function (element) {
    var panel = element ? element.parentNode : null;
    while (panel && (!panel.id || panel.id.indexOf('__') >= 0 || panel.id.indexOf('::') >= 0))
      panel = panel.parentNode;
    return panel;
  },

  /**
   * Adds to the values the client event of the type from the component, with its parameters as
   * the host stand-in takes them: numbers, booleans, text, and lists and objects as JSON.
   */
  eventValues: function (values, componentId, type, parameters) {
    values[componentId + ':event'] = type;
    for (var name in parameters) {
      var value = parameters[name];
      var kind = typeof value == 'number' ? 'number' : typeof value == 'boolean' ? 'boolean'
        : (value !== null && typeof value == 'object') ? 'json' : 'param';
      values[componentId + ':' + kind + '.' + name] = kind == 'json' ? JSON.stringify(value) : value;
    }
    return values;
  },

  /** Sends a client event of the type from the component (the page's document when none). */
  queueEvent: function (componentId, type, parameters) {
    var element = oracle.wcc.adf.util.element(componentId);
    if (!element) {
      element = document.body;
      componentId = element.id;
    }
    var form = oracle.wcc.adf.util.form(element);
    submitForm(form || document.forms[0], 0, oracle.wcc.adf.util.eventValues({}, componentId, type, parameters));
  },

  /**
   * Sends a client event of the type from the component as a partial post: the page stays, and
   * the server redraws the parts that the listener names. The form is named as its source, so
   * that a link that sends it is not taken as clicked.
   */
  partialEvent: function (componentId, type, parameters) {
    var form = oracle.wcc.adf.util.form(oracle.wcc.adf.util.element(componentId));
    if (form)
      TrPage.getInstance().sendPartialFormPost(form, oracle.wcc.adf.util.eventValues(
        { source: form.id, partial: 'true' }, componentId, type, parameters));
  },

  /** Moves the focus to the component (its first link or field). */
  setFocusByComponentId: function (componentId) {
    var control = oracle.wcc.adf.util.control(componentId, ['A', 'INPUT', 'SELECT', 'TEXTAREA', 'BUTTON']);
    if (control)
      control.focus();
  },

  /** Marks the message box for screen readers as an alert, read out when it shows. */
  setAlertBoxAccProperties: function (componentId) {
    var element = oracle.wcc.adf.util.element(componentId);
    if (element)
      element.setAttribute('role', 'alert');
  }
};

/*
 * Client-side instances: the objects of a page part that the beans call by key (the view's
 * wccInstanceBean key, or the client id of a frame) through callInstanceMethod. A page registers
 * them; a call for a key that the page did not register has no part to act on and does nothing.
 */
oracle.wcc.adf.instances = {
  _instances: {},

  register: function (key, instance) {
    oracle.wcc.adf.instances._instances[key] = instance;
    return instance;
  },

  /** Calls the method, named by a path such as 'ps.initialize', of the instance with the arguments. */
  callInstanceMethod: function (key, method) {
    var instance = oracle.wcc.adf.instances._instances[key];
    if (!instance)
      return undefined;
    var names = method.split('.');
    var owner = instance;
    for (var i = 0; i < names.length - 1; i++)
      owner = owner[names[i]];
    return owner[names[names.length - 1]].apply(owner, Array.prototype.slice.call(arguments, 2));
  }
};

oracle.wcc.adf.revisionResults = {
  /** The result list's part of an instance: its view and its expanded row. */
  Results: function () {
    this.view = null;
    this.expando = null;
  },

  focusPagingBar: function (pagingBarId) {
    oracle.wcc.adf.util.setFocusByComponentId(pagingBarId);
  }
};
oracle.wcc.adf.revisionResults.Results.prototype = {
  /** Keeps which list (area), view type and style component the list shows. */
  initClientBehaviorHandling: function (area, viewType, cssId) {
    this.view = { area: area, viewType: viewType, cssId: cssId };
  },

  /** Keeps the row panel, event and expando component that the server has just re-rendered. */
  expandoChangeCallback: function (panelId, eventType, expandoId) {
    this.expando = { panelId: panelId, eventType: eventType, expandoId: expandoId };
  },

  clearExpandoState: function () {
    this.expando = null;
  }
};

oracle.wcc.adf.ps = {
  /** The packaged search's part of an instance: the content server's search page in a frame. */
  Search: function () {
  }
};
oracle.wcc.adf.ps.Search.prototype = {
  initialize: function (serverUrl, frameId, buttonId) {
    this.serverUrl = serverUrl;
    this.frameId = frameId;
    this.buttonId = buttonId;
    // Each page that the frame loads tells the server its location hash (where the search is)
    // when that changes, by the client event updatePsHash of the panel around the frame.
    var frame = oracle.wcc.adf.util.element(frameId);
    var listen = function () {
      frame.contentWindow.addEventListener('hashchange', function () {
        var panel = oracle.wcc.adf.util.panel(frame);
        oracle.wcc.adf.util.queueEvent(panel ? panel.id : null, 'updatePsHash', { psLocationHash: frame.contentWindow.location.hash });
      });
    };
    if (frame) {
      frame.onload = listen;
      if (frame.contentDocument && frame.contentDocument.readyState == 'complete')
        listen();
    }
  },

  /** An operation on the search's document has finished: the search page shows the new state. */
  sendMessagePostOperation: function () {
    var frame = oracle.wcc.adf.util.element(this.frameId);
    if (frame && frame.contentWindow)
      frame.contentWindow.location.reload();
  },

  /**
   * The user has picked a document in the search page (whose script calls this through the frame's
   * parent): the server opens it for the operations, by the client event selectDocument of the
   * panel around the frame.
   */
  selectDocument: function (dID, dDocName) {
    var panel = oracle.wcc.adf.util.panel(oracle.wcc.adf.util.element(this.frameId));
    oracle.wcc.adf.util.queueEvent(panel ? panel.id : null, 'selectDocument', { dID: dID, dDocName: dDocName });
  },

  /** Opens the document's page (a view beside the main view's). */
  launchDocInfo: function (dDocName, dID) {
    window.open('wccdoc?dDocName=' + encodeURIComponent(dDocName) + '&dID=' + encodeURIComponent(dID));
  }
};

oracle.wcc.adf.queryPager = {
  focusNextPreviousLink: function (linkId) {
    oracle.wcc.adf.util.setFocusByComponentId(linkId);
  }
};

oracle.wcc.adf.searchBar = {
  clearSearchText: function (inputId) {
    oracle.wcc.adf.searchBar.updateSearchText(inputId, '');
  },

  updateSearchText: function (inputId, text) {
    var field = oracle.wcc.adf.util.field(inputId);
    if (field)
      field.value = text;
  },

  /** The search bar has been rendered: the window takes the title of what it shows. */
  handleRendered: function (inputId, windowTitle) {
    if (windowTitle)
      document.title = windowTitle;
  },

  /**
   * The window has been resized: once it rests, the server learns the width that the search bar
   * leaves its search text (searchTextWidth), which it then gives the field.
   */
  resized: function (inputId) {
    window.clearTimeout(oracle.wcc.adf.searchBar.resizeTimer);
    oracle.wcc.adf.searchBar.resizeTimer = window.setTimeout(function () {
      var field = oracle.wcc.adf.util.field(inputId);
      var bar = field ? field.closest('table[id$="pglSearch"]') : null;
      if (!bar)
        return;
      var width = bar.parentNode.clientWidth;
      var links = bar.querySelectorAll('a');
      for (var i = 0; i < links.length; i++)
        width -= links[i].offsetWidth;
      oracle.wcc.adf.util.partialEvent(inputId, 'searchTextWidth', { width: Math.max(100, Math.min(400, width)) });
    }, 300);
  },

  /**
   * A key has gone up in the search text: once the typing rests, if the text has changed, the
   * instant results follow it, shown while there is text.
   */
  refreshInstantSearchResults: function (inputId) {
    window.clearTimeout(oracle.wcc.adf.searchBar.typingTimer);
    oracle.wcc.adf.searchBar.typingTimer = window.setTimeout(function () {
      var field = oracle.wcc.adf.util.field(inputId);
      var popup = oracle.wcc.adf.util.element(inputId.replace(/itSearchText$/, 'pInstantSearch'));
      if (!field || field.value == oracle.wcc.adf.searchBar.instantSearchText)
        return;
      oracle.wcc.adf.searchBar.instantSearchText = field.value;
      oracle.wcc.adf.util.partialEvent(inputId, 'instantSearch', {
        oldInstantSearchVisible: popup != null && popup.children.length > 0,
        newInstantSearchVisible: field.value.trim().length > 0 });
    }, 300);
  },

  /** The instant results have been refreshed: typing goes on in the search text. */
  postRefreshInstantSearchResults: function (inputId) {
    var field = oracle.wcc.adf.util.field(inputId);
    if (field) {
      field.focus();
      field.selectionStart = field.selectionEnd = field.value.length;
    }
  },

  /** Shows the paths panel, which the server rendered hidden, under the link it is for. */
  showPathPopup: function (panelId, linkId) {
    var panel = oracle.wcc.adf.util.element(panelId);
    var link = oracle.wcc.adf.util.element(linkId);
    if (!panel)
      return;
    if (link) {
      var box = link.getBoundingClientRect();
      panel.style.position = 'absolute';
      panel.style.left = (box.left + window.pageXOffset) + 'px';
      panel.style.top = (box.bottom + window.pageYOffset) + 'px';
    }
    panel.style.display = '';
    panel.style.visibility = 'visible';
  }
};

oracle.wcc.adf.pinning = {
  /** The pin link's action has returned: the focus goes back to the pin link. */
  pinLinkActionReturn: function (pinClientId) {
    oracle.wcc.adf.util.setFocusByComponentId(pinClientId);
  },

  /** Sizes the pinning bar to the room that the user toolbar and user menu bar leave in its row. */
  resizePinningBar: function (event, pinningBarId, toolbarId, menuBarId) {
    var bar = oracle.wcc.adf.util.element(pinningBarId);
    if (!bar)
      return;
    var width = bar.parentNode.clientWidth;
    var others = [toolbarId, menuBarId];
    for (var i = 0; i < others.length; i++) {
      var other = oracle.wcc.adf.util.element(others[i]);
      if (other)
        width -= other.offsetWidth;
    }
    if (width > 0)
      bar.style.width = width + 'px';
  }
};

oracle.wcc.adf.lov = {
  /** Sends the client event named by the field's valueChangeClientEvent, with the change's text. */
  invokeClientEvent: function (type, valueChangeEvent) {
    oracle.wcc.adf.util.queueEvent(null, type, { valueChangeEvent: valueChangeEvent });
  },

  msli: {
    /**
     * The options and the selected items have changed. The page is rendered whole after each post,
     * so both lists already show the change: nothing is left to refresh in the browser.
     */
    refreshDropdown: function (optionListId, selectedListId) {
    }
  },

  fp: {
    /** Keeps the finish button of the folder picker's listing, which the server renders enabled or not. */
    initListingState: function (finishButtonId) {
      oracle.wcc.adf.lov.fp.finishButtonId = finishButtonId;
    },

    /** Clears the folder pickers' search texts that were typed but not searched. */
    resetSearchControls: function () {
      var fields = document.querySelectorAll('[id$=":fpSearch"] input[type=text]');
      for (var i = 0; i < fields.length; i++)
        fields[i].value = fields[i].defaultValue;
    },

    /**
     * The picker's search field gets the focus: the placeholder that it shows as its value gives
     * way to the text to be typed; the server hears of the focus with the field's class.
     */
    searchFocus: function (field, placeholder) {
      oracle.wcc.adf.util.partialEvent(field.id, 'focus', { placeholderClass: field.className });
      if (field.value == placeholder)
        field.value = '';
    },

    /** The picker's search field is left: left empty, it shows the placeholder again. */
    searchBlur: function (field, placeholder) {
      if (field.value == '')
        field.value = placeholder;
      oracle.wcc.adf.util.partialEvent(field.id, 'blur', {});
    },

    /**
     * A key in the picker (panelId its fp panel): a right arrow on a folder's link opens the folder
     * (navKey), a left arrow outside a text field shows the folder above (backKey, from the path).
     */
    keyDown: function (event, panelId) {
      var target = event.target;
      if (event.keyCode == 39 && target.id && /:open$/.test(target.id))
        oracle.wcc.adf.util.partialEvent(target.id, 'navKey', {});
      else if (event.keyCode == 37 && target.tagName != 'INPUT')
        oracle.wcc.adf.util.partialEvent(panelId.replace(/fp$/, 'fpPath'), 'backKey', {});
    },

    uncheckCheckbox: function (checkboxId) {
      var checkbox = oracle.wcc.adf.util.control(checkboxId, ['INPUT']);
      if (checkbox)
        checkbox.checked = false;
    }
  }
};

oracle.wcc.adf.lovssli = {
  /**
   * The field has been left: unless the focus went to a part of the list of values itself (its
   * links or popups), the server checks the text typed against the list.
   */
  validateData: function (inputId, event) {
    var panel = oracle.wcc.adf.util.element(inputId.replace(/itext_lovssli$/, 'pgl_lovssli'));
    if (!(panel && event.relatedTarget && panel.contains(event.relatedTarget)))
      oracle.wcc.adf.util.partialEvent(inputId, 'validateData', {});
  },

  /** Sends the client event of the type from the component (the folder field of a library list). */
  executeClientEvent: function (type, componentId) {
    oracle.wcc.adf.util.queueEvent(componentId, type, {});
  },

  invokeClientEvent: function (type, valueChangeEvent) {
    oracle.wcc.adf.lov.invokeClientEvent(type, valueChangeEvent);
  }
};

oracle.wcc.adf.flov = {
  /** Sends the folder field's client event with the selected folder and the field's token. */
  invokeClientEvent: function (type, fFolderGUID, token) {
    oracle.wcc.adf.util.queueEvent(null, type, { fFolderGUID: fFolderGUID, token: token });
  }
};

oracle.wcc.adf.folderTree = {
  /** Expands the tree's root node, as its expand control does. */
  handleExpandRootNode: function (treeId) {
    var tree = oracle.wcc.adf.util.element(treeId);
    if (tree)
      submitForm(tree.form || document.forms[0], 0, { source: treeId, event: 'show', path: '0' });
  },

  /** The browser's own context menu stays off the task-flow tree. */
  killTfTreeContextMenu: function (treeId) {
    var tree = oracle.wcc.adf.util.element(treeId);
    if (tree)
      tree.oncontextmenu = function () { return false; };
  }
};

oracle.wcc.adf.applet = {
  /** The desktop check-out-and-open client, when the page holds one (its addServer(name, url)). */
  client: null,

  /**
   * Hands this server to the desktop client; then the add-server form's callback closes its popup.
   * Without a desktop client on the page nothing is added and the popup stays.
   */
  addServer: function (componentId, serverName, uiUrl) {
    var client = oracle.wcc.adf.applet.client;
    if (!client)
      return;
    client.addServer(serverName, uiUrl);
    var panel = oracle.wcc.adf.util.panel(oracle.wcc.adf.util.element(componentId));
    oracle.wcc.adf.util.queueEvent(panel ? panel.id : null, 'coaoAddServerCallback', {});
  }
};

/*
 * A partial response names the script libraries that its new fields need (such as the number
 * converter of the upload form's Pages field) in extensions "tr-script-library", which jsf.ajax,
 * carrying Trinidad's partial posts, passes over: Trinidad's page loads them here.
 */
if (window.jsf)
  jsf.ajax.addOnEvent(function (data) {
    var extensions = data.status == 'success' ? data.responseXML.getElementsByTagName('extension') : [];
    for (var i = 0; i < extensions.length; i++)
      if (extensions[i].getAttribute('id') == 'tr-script-library')
        TrPage.getInstance()._handlePprResponseLibrary(extensions[i]);
  });

/*
 * The upload popup's drop area (CheckInUploadBean.getDropZone sends setupDropZone and setupURL each
 * time it renders the area). Files dropped on it are listed on the server by the client event
 * handleDropEvent (each file's name, type and size), then posted one after another to the content
 * proxy's temporary upload URL; when a file is through, updateProgress hands the server its
 * temporary file's token. These client events go as partial posts, so that the page, and the files
 * still to send, stay; each step waits for the one before it. Refused files and failed posts are
 * reported by the client event showError.
 */
oracle.wcc.adf.upload = {
  dropZoneId: null,
  fileListId: null,
  maxFiles: 0,
  /** Bytes a file may have: none when 0, any when negative. */
  maxFileSize: -1,
  uploadUrl: null,
  deleteUrl: null,
  /** The files sent: each with its file, its index in the server's list and its token. */
  files: [],
  steps: [],
  running: false,
  /** Counts deleteJSFiles calls; a step begun before one goes no further. */
  generation: 0,
  request: null,

  /** @return The number of files that the popup's file list shows. */
  listed: function () {
    var list = oracle.wcc.adf.util.element(oracle.wcc.adf.upload.fileListId);
    return list ? list.querySelectorAll('[id$=":clFileName"]').length : 0;
  },

  /** Runs the step, a function taking the function that starts the next, after those before it. */
  then: function (step) {
    var upload = oracle.wcc.adf.upload;
    upload.steps.push(step);
    if (!upload.running)
      upload.next();
  },

  next: function () {
    var upload = oracle.wcc.adf.upload;
    var step = upload.steps.shift();
    var generation = upload.generation;
    upload.running = step != null;
    if (step)
      step(function () {
        if (generation == upload.generation)
          upload.next();
      });
  },

  /**
   * Sends the client event from the drop area as a partial post, its parameters as the host
   * stand-in takes them (lists and objects as JSON), then calls done once the response is in.
   */
  send: function (type, parameters, done) {
    var upload = oracle.wcc.adf.upload;
    var form = oracle.wcc.adf.util.form(oracle.wcc.adf.util.element(upload.dropZoneId));
    if (!form)
      return done();
    var values = oracle.wcc.adf.util.eventValues({ source: upload.dropZoneId, partial: 'true' }, upload.dropZoneId,
                                                 type, parameters);
    var queue = TrPage.getInstance().getRequestQueue();
    var answered = false;
    var listener = function (state) {
      if (state != TrRequestQueue.STATE_READY || answered)
        return;
      answered = true;
      window.setTimeout(function () {
        queue.removeStateChangeListener(listener);
        done();
      }, 0);
    };
    queue.addStateChangeListener(listener);
    TrPage.getInstance().sendPartialFormPost(form, values);
  },

  /**
   * Sends the client event showError with the error's key (and code). The bean re-renders no part
   * of the page for it, so it goes as a post of the whole page, which then shows the message.
   */
  showError: function (parameters, done) {
    oracle.wcc.adf.util.queueEvent(oracle.wcc.adf.upload.dropZoneId, 'showError', parameters);
    done();
  },

  /** Lists the dropped files on the server and sends them, or refuses them all. */
  addFiles: function (fileList) {
    var upload = oracle.wcc.adf.upload;
    var files = Array.prototype.slice.call(fileList || []);
    if (files.length == 0)
      return;
    upload.then(function (done) {
      var error = upload.listed() + files.length > upload.maxFiles ? 'MAX_FILES_EXCEEDED_ERROR' : null;
      for (var i = 0; !error && i < files.length; i++) {
        if (upload.maxFileSize == 0)
          error = 'UPLOAD_DISABLED_ERROR';
        else if (upload.maxFileSize > 0 && files[i].size > upload.maxFileSize)
          error = 'MAX_FILE_SIZE_ERROR';
      }
      if (error)
        return upload.showError({ Error: error }, done);
      var wccFiles = [];
      for (var j = 0; j < files.length; j++)
        wccFiles.push({ name: files[j].name, type: files[j].type, size: files[j].size });
      upload.send('handleDropEvent', { wccFiles: wccFiles }, function () {
        // The server has added them at the end of its list.
        var first = upload.listed() - files.length;
        var entries = [];
        for (var k = 0; k < files.length; k++) {
          entries.push({ file: files[k], index: first + k, token: null });
          upload.files.push(entries[k]);
        }
        upload.post(entries, 0, done);
      });
    });
  },

  /** Posts the entries' files from the one at i on, each followed by its updateProgress. */
  post: function (entries, i, done) {
    var upload = oracle.wcc.adf.upload;
    var entry = entries[i];
    if (!entry || upload.files.indexOf(entry) < 0)
      return done();
    var request = upload.proxyPost(upload.uploadUrl + '?complete=true');
    request.onload = function () {
      upload.request = null;
      if (request.status != 200)
        return upload.showError({ Error: 'POST_REQUEST_FAILED', ErrorCode: request.status }, done);
      entry.token = JSON.parse(request.responseText).ContentItem.Token;
      if (upload.files.indexOf(entry) < 0)
        return upload.remove(entry.token);
      // The tokens of the files sent from the start of the server's list, in its order.
      var tokenList = [];
      for (var f = 0; f < upload.files.length && upload.files[f].index == f; f++)
        tokenList.push(upload.files[f].token);
      upload.send('updateProgress', { index: entry.index, progress: 100, token: entry.token,
                                      fileName: entry.file.name, tokenList: tokenList }, function () {
        upload.post(entries, i + 1, done);
      });
    };
    request.onerror = function () {
      upload.request = null;
      upload.showError({ Error: 'POST_REQUEST_FAILED', ErrorCode: 0 }, done);
    };
    upload.request = request;
    request.send(entry.file);
  },

  /** Has the content proxy delete the temporary file of the token. */
  remove: function (token) {
    oracle.wcc.adf.upload.proxyPost(oracle.wcc.adf.upload.deleteUrl + '/' + encodeURIComponent(token)).send();
  },

  /** @return A POST to the content proxy's URL, with the header the proxy asks of the page's script. */
  proxyPost: function (url) {
    var request = new XMLHttpRequest();
    request.open('POST', url);
    request.setRequestHeader('X-WCC-Requested-With', 'XMLHttpRequest');
    return request;
  }
};

/**
 * Wires the drop area: files dropped on it are sent as oracle.wcc.adf.upload tells, at most
 * maxFiles listed, each of at most maxFileSize bytes. The arguments come as text. The page has no
 * element of browseButtonId: its browse link opens the file input's popup on the server.
 */
function setupDropZone(dropZoneClientId, fileListClientId, maxFiles, browseButtonId, maxFileSize) {
  var upload = oracle.wcc.adf.upload;
  upload.dropZoneId = dropZoneClientId;
  upload.fileListId = fileListClientId;
  upload.maxFiles = parseInt(maxFiles, 10);
  upload.maxFileSize = parseInt(maxFileSize, 10);
  var zone = oracle.wcc.adf.util.element(dropZoneClientId);
  if (zone) {
    zone.ondragover = function (event) {
      event.preventDefault();
    };
    zone.ondrop = function (event) {
      event.preventDefault();
      upload.addFiles(event.dataTransfer.files);
    };
  }
}

/** The content proxy's addresses that take a new temporary file and delete one (by its token). */
function setupURL(uploadUrl, deleteUrl) {
  oracle.wcc.adf.upload.uploadUrl = uploadUrl;
  oracle.wcc.adf.upload.deleteUrl = deleteUrl;
}

/**
 * Forgets the files sent: the one being sent stops, those waiting are not sent, and the content
 * proxy deletes the temporary files they have.
 */
function deleteJSFiles() {
  var upload = oracle.wcc.adf.upload;
  upload.generation++;
  upload.steps = [];
  upload.running = false;
  if (upload.request)
    upload.request.abort();
  upload.request = null;
  for (var i = 0; i < upload.files.length; i++)
    if (upload.files[i].token)
      upload.remove(upload.files[i].token);
  upload.files = [];
}

/** Has the browser download the scan descriptor, through the hidden button that sends it. */
function downloadScanJnlp(buttonClientId) {
  var button = oracle.wcc.adf.util.control(buttonClientId, ['BUTTON', 'INPUT', 'A']);
  if (button)
    button.click();
}

/*
 * Scanning: the content proxy makes an empty temporary file, and handleScanEvent gives the server
 * its address and token; the server then has the browser download the scan client's launcher,
 * which adds the scanned pages to that file, and asks the user to confirm when the scan is done.
 * The token is kept in the session's storage, since these posts reload the page.
 */
oracle.wcc.adf.upload.scan = function () {
  var upload = oracle.wcc.adf.upload;
  var request = upload.proxyPost(upload.uploadUrl);
  request.onload = function () {
    if (request.status != 200)
      return upload.showError({ Error: 'POST_REQUEST_FAILED', ErrorCode: request.status }, function () {});
    var token = JSON.parse(request.responseText).ContentItem.Token;
    window.sessionStorage.setItem('oracle.wcc.adf.upload.scanToken', token);
    var url = new URL(upload.uploadUrl + '/' + encodeURIComponent(token), window.location.href);
    oracle.wcc.adf.util.queueEvent(upload.dropZoneId, 'handleScanEvent', { serverURL: url.href, scanToken: token });
  };
  request.send();
};

/**
 * The scan is done and its file holds len bytes: the server lists it as the last file, sent. It
 * runs after the scripts of the same response, so that setupDropZone has set up the drop area.
 */
function quickScanSuccessComplete(len) {
  var upload = oracle.wcc.adf.upload;
  var token = window.sessionStorage.getItem('oracle.wcc.adf.upload.scanToken');
  window.setTimeout(function () {
    upload.then(function (done) {
      upload.send('handleScanPostEvent', { tokenValue: token, fileLen: len }, function () {
        upload.send('updateProgress', { index: upload.listed() - 1, progress: 100, token: token,
                                        uploadType: 'scan' }, done);
      });
    });
  }, 0);
}
